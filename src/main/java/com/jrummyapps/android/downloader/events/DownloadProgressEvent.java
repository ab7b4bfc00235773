/*
 * Holds a download's latest state and its request. Both dialogs match it by id and refresh the
 * progress and size, and once the name or path.
 */
package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

public class DownloadProgressEvent {

    public final DownloadRequest request;
    public final Download download;

    public DownloadProgressEvent(DownloadRequest request, Download download) {
        this.request = request;
        this.download = download;
    }

}

/*
 * Holds a failed download and its request for EventBus. DownloadProgressDialog matches it by id,
 * reports both flags false and closes.
 */
package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

public class DownloadFailedEvent {

    public final DownloadRequest request;
    public final Download download;

    public DownloadFailedEvent(DownloadRequest request, Download download) {
        this.request = request;
        this.download = download;
    }

}

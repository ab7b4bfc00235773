/*
 * Holds a finished download and its request for EventBus. DownloadProgressDialog matches it by
 * download id, tells its host and closes.
 */
package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

public class DownloadCompleteEvent {

    public final DownloadRequest request;
    public final Download download;

    public DownloadCompleteEvent(DownloadRequest request, Download download) {
        this.request = request;
        this.download = download;
    }

}

package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

/**
 * Posted by the download thread when it sees a download's cancel flag between two chunks.
 */
public class DownloadCancelledEvent {

    public final DownloadRequest request;
    public final Download download;

    public DownloadCancelledEvent(DownloadRequest request, Download download) {
        this.request = request;
        this.download = download;
    }

}

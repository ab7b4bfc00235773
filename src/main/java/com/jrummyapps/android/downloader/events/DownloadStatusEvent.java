/*
 * Holds a download whose status changed, together with its request. Both dialogs treat it as the
 * end of progress. The two-argument constructor leaves forced false.
 */
package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadRequest;

public class DownloadStatusEvent {

    public final DownloadRequest request;
    public final Download download;
    public final boolean forced;

    public DownloadStatusEvent(DownloadRequest request, Download download) {
        this(request, download, false);
    }

    public DownloadStatusEvent(DownloadRequest request, Download download, boolean forced) {
        this.request = request;
        this.download = download;
        this.forced = forced;
    }

}

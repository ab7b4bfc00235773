/*
 * Holds only the queued request, with no Download attached, for EventBus subscribers.
 */
package com.jrummyapps.android.downloader.events;

import com.jrummyapps.android.downloader.DownloadRequest;

public class DownloadQueuedEvent {

    public final DownloadRequest request;

    public DownloadQueuedEvent(DownloadRequest request) {
        this.request = request;
    }

}

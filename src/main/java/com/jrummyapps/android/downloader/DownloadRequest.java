package com.jrummyapps.android.downloader;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads that run one after another on one DownloadThread (see Downloader). The request's id
 * is its progress notification's id; its results get their own ids.
 */
public class DownloadRequest {

  private static final AtomicInteger lastId = new AtomicInteger();

  public final int id = lastId.incrementAndGet();
  public final List<Download> downloads;
  public final int downloadCount;
  /** The download running now; downloadCount once the request has finished. */
  public volatile int currentIndex;
  /** 2 runs the request without notifications. */
  public int type;
  /** 0 shows no result notifications, 3 no started and progress notifications. */
  public int notificationVisibility = 1;
  public boolean failedNotification = true;
  public boolean finishedNotification = true;
  /** What the notifications open; null gives the defaults. */
  public Intent progressIntent;
  public Intent completeIntent;
  public Intent failedIntent;

  public DownloadRequest(Download... downloads) {
    this.downloads = new ArrayList<>(Arrays.asList(downloads));
    this.downloadCount = downloads.length;
  }

  /** True when a download of the request is kept in the downloads table. */
  public boolean isPersistent() {
    for (Download download : downloads) {
      if (download.persist) {
        return true;
      }
    }
    return false;
  }

  public boolean notifyOnFailure() {
    return failedNotification;
  }

  public boolean skipCompleteNotification() {
    return !finishedNotification;
  }

  public int getCompleteNotificationId() {
    return id + 1000000;
  }

  public int getFailedNotificationId() {
    return id + 2000000;
  }

  public int getFinishedNotificationId() {
    return id + 3000000;
  }

}

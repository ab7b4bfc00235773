package com.jrummyapps.android.downloader;

import android.content.Context;

import app.database.DatabaseOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts each request on its own DownloadThread and keeps the requests by id, so that the
 * notifications' DownloadDialogActivity finds their downloads.
 */
public enum Downloader {

  INSTANCE;

  private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

  /** The database that holds the downloads table. */
  public DatabaseOpenHelper getDatabaseHelper() {
    return Databases.INSTANCE.getOpenHelper();
  }

  /** Runs the request's downloads one after another on a new thread, which is returned. */
  public Thread download(Context context, DownloadRequest request) {
    requests.put(request.id, request);
    Thread thread = new DownloadThread(request, context);
    thread.start();
    return thread;
  }

  /** The request's running download (its last one once it has finished), or null. */
  public static Download getDownload(int requestId) {
    DownloadRequest request = INSTANCE.requests.get(requestId);
    if (request == null) {
      return null;
    }
    return request.downloads.get(Math.min(request.currentIndex, request.downloadCount - 1));
  }

}

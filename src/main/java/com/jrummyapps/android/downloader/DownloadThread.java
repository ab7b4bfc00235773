/*
 * Runs the downloads of one DownloadRequest one after another on its own thread, posting lifecycle
 * events to the default EventBus and, for persistent requests, writing each download's state to
 * the "downloads" table. Each download gets repeated connection attempts until its retries run
 * out, it is cancelled, it fails for good or a transfer completes; the error one attempt records
 * decides the recovery step at the start of the next. Bytes stream into a temp file, resumed with
 * a Range header when that file already exists, then are checked against the expected MD5 and
 * moved onto the destination. The DownloadNotifier listens on the bus for the whole run unless the
 * request type is 2.
 */
package com.jrummyapps.android.downloader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.permission.PermissionManager;
import app.util.FileStreams;
import app.util.IoUtils;

import com.jrummyapps.android.downloader.events.DownloadCancelledEvent;
import com.jrummyapps.android.downloader.events.DownloadFailedEvent;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.downloader.events.DownloadQueuedEvent;
import com.jrummyapps.android.downloader.events.DownloadStartedEvent;
import com.jrummyapps.android.downloader.events.DownloadStatusEvent;
import com.jrummyapps.android.files.FileOperations;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.StorageChecks;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

final class DownloadThread extends Thread {

  final DownloadRequest request;
  /**
   * Event subscriber for this request, built from the application context and registered at the
   * start of run.
   */
  final DownloadNotifier store;
  /**
   * Null when the request is not persistent.
   */
  final DownloadTable database;

  DownloadThread(DownloadRequest request, Context context) {
    // The thread name carries the request id, e.g. "DownloadThread::7".
    super(String.format(Locale.ENGLISH, "DownloadThread::%d", request.id));
    setPriority(MAX_PRIORITY);
    this.request = request;
    this.store = new DownloadNotifier(context.getApplicationContext(), request.id);
    if (request.isPersistent()) {
      this.database = (DownloadTable) Databases.INSTANCE.getTable("downloads");
    } else {
      this.database = null;
    }
  }

  /**
   * True only when an expected MD5 is given and the existing destination hashes to exactly that
   * string; this comparison is case-sensitive, unlike the check after a transfer.
   */
  private boolean isAlreadyDownloaded(Download download) {
    return download.destination != null
        && !TextUtils.isEmpty(download.md5)
        && download.destination.exists()
        && TextUtils.equals(download.md5, FileStreams.md5(download.destination));
  }

  /**
   * Checks the parents of both the destination and the temp file, throwing IOException that run
   * turns into error 6.
   */
  private void ensureDestinationDirs(Download download) throws IOException {
    final LocalFile[] dirs = {download.destination, download.tempFile};
    for (LocalFile dir : dirs) {
      final LocalFile parent = dir.getParentFile();
      // A parent that already exists, or one mkdirs fails to create, must be a writable directory;
      // a parent just created is accepted as is.
      if (parent != null && (parent.exists() || !parent.mkdirs())) {
        if (!parent.isDirectory()) {
          throw new IOException("Error creating destination directory.");
        }
        if (!parent.canWrite()) {
          throw new IOException("No write permission on destination directory.");
        }
      }
    }
  }

  /**
   * Names the file in the public Downloads directory from the Content-Disposition value when the
   * header has an "=", else from the URL's last path segment.
   */
  private LocalFile resolveDestinationFile(URL url, String contentDisposition) {
    final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    if (contentDisposition != null && contentDisposition.contains("=")) {
      // Takes the text after the first "="; e.g. attachment; filename="app.apk" yields "app.apk"
      // in quotes, which the strip below reduces to app.apk.
      String fileName = contentDisposition.split("=")[1];
      if (fileName.startsWith("\"")) {
        fileName = fileName.substring(1, fileName.length() - 1);
      }
      // Keeps only what follows the last slash, so dir/app.apk becomes app.apk.
      int lastSlash = fileName.lastIndexOf('/') + 1;
      fileName = lastSlash > 0 ? fileName.substring(lastSlash) : fileName;
      return new LocalFile(downloads, fileName);
    }
    String downloadUrl = url.toString();
    // Without a usable header, everything after the last "/" of the full URL is the name, query
    // string included.
    String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
    return new LocalFile(downloads, fileName);
  }

  private void persistIfNeeded(Download download) {
    if (download.persist) {
      database.update(download);
    }
  }

  @Override
  public void run() {
    // Request type 2 skips the notifier, both here and when unregistering at the end.
    if (request.type != 2) {
      EventBus.getDefault().register(store);
    }
    int bytes;
    for (int i = 0; i < request.downloadCount; i++) {
      // Lets listeners see which download is active; it is set past the end once the loop
      // finishes.
      request.currentIndex = i;
      final Download download = request.downloads.get(i);
      download.status = 2;
      download.startTime = System.currentTimeMillis();
      // A persistent download's row is inserted before any attempt; later changes go through
      // persistIfNeeded.
      if (download.persist) {
        database.insert(download);
      }
      EventBus.getDefault().post(new DownloadStartedEvent(request, download));
      // A destination already matching the expected MD5 is reported done without touching the
      // network.
      if (isAlreadyDownloaded(download)) {
        Log.d("DownloadThread", "Skipped downloading " + download.getContentTitle() + " (already downloaded)");
        download.endTime = System.currentTimeMillis();
        download.status = 8;
        persistIfNeeded(download);
        EventBus.getDefault().post(new DownloadStatusEvent(request, download, true));
        continue;
      }
      boolean hasRetried = false;
      // Each pass is one attempt: a continue records an error and counts a retry, a break ends the
      // download. Status is still 2 afterwards only for a finished transfer or when retries ran
      // out.
      while (download.retryCount <= download.maxRetries
          && !download.cancelled) {
        // recover from the error of the previous attempt
        switch (download.error) {
          case 0:
            break;
          // Errors 1 and 3 wait connectTimeout milliseconds before reconnecting, with status 4
          // while waiting.
          case 1:
          case 3:
            try {
              download.status = 4;
              Thread.sleep(download.connectTimeout);
              download.status = 2;
            } catch (InterruptedException ignored) {
              // retry right away
              download.status = 2;
            }
            download.error = 0;
            break;
          // Error 7, set for a response other than 200 or 206, discards the temp file so the next
          // attempt starts from byte zero.
          case 7:
            if (StorageChecks.isOnInternalStorage(download.tempFile)) {
              FileOperations.delete(download.tempFile);
            } else {
              download.tempFile.delete();
            }
            download.error = 0;
            break;
          // Other errors are only cleared.
          default:
            download.error = 0;
            break;
        }

        HttpURLConnection httpCon = null;
        long downloaded = 0;
        long totalSize;
        try {
          httpCon = (HttpURLConnection) download.url.openConnection();
          // After a response without a usable Content-Length, the next attempt asks for an
          // uncompressed body.
          if (hasRetried) {
            httpCon.setRequestProperty("Accept-Encoding", "identity");
          }
          // An existing temp file resumes the transfer from its length, e.g. 4096 bytes on disk
          // sends "bytes=4096-".
          if (download.tempFile != null && download.tempFile.exists()) {
            downloaded = download.tempFile.length();
            httpCon.setRequestProperty("Range", "bytes=" + downloaded + "-");
            httpCon.setDoInput(true);
            httpCon.setDoOutput(false);
          } else {
            downloaded = 0;
          }
          httpCon.setConnectTimeout(download.connectTimeout);
          httpCon.setReadTimeout(download.readTimeout);
          httpCon.setRequestMethod("GET");
          // The destination is resolved at most once; reading a header field sends the request, so
          // the name comes from the first response.
          if (download.destination == null) {
            String contentDisposition = httpCon.getHeaderField("Content-Disposition");
            download.destination = resolveDestinationFile(download.url, contentDisposition);
            // The temp file is the destination path plus tempExtension, in the same directory.
            download.tempFile = new LocalFile(download.destination.getAbsolutePath() + download.tempExtension);
            download.fileName = download.destination.getName();
            if (download.name == null) {
              download.name = download.fileName;
            }
          }
          if (StorageChecks.isOnExternalStorage(download.destination)) {
            PermissionManager.getInstance().requestSilently("android.permission.WRITE_EXTERNAL_STORAGE");
          }
        } catch (ProtocolException ignored) {
          // the request is still attempted
        } catch (IOException e) {
          // Failing to open the connection is error 3, which waits before the next attempt.
          download.error = 3;
          download.retryCount++;
          continue;
        }

        try {
          // Unusable parent directories end the download at once with error 6, without a retry.
          ensureDestinationDirs(download);
        } catch (IOException e) {
          download.error = 6;
          download.status = 16;
          download.endTime = System.currentTimeMillis();
          persistIfNeeded(download);
          EventBus.getDefault().post(new DownloadFailedEvent(request, download));
          break;
        }

        try {
          // Only 200 and 206 continue; 416 means the requested Range starts past the end, so the
          // temp file is deleted before the retry.
          final int response = httpCon.getResponseCode();
          if (response != HttpURLConnection.HTTP_OK && response != HttpURLConnection.HTTP_PARTIAL) {
            if (response == 416) {
              FileOperations.delete(download.tempFile);
            }
            download.error = 7;
            download.retryCount++;
            continue;
          }
          // A full 200 response ignores any resume offset, and the output stream below then
          // truncates the temp file.
          if (response == HttpURLConnection.HTTP_OK) {
            downloaded = 0;
          }
          try {
            // A missing or non-numeric Content-Length becomes -1.
            download.totalBytes = Long.parseLong(httpCon.getHeaderField("Content-Length"));
          } catch (NumberFormatException e) {
            download.totalBytes = -1;
          }
          // The first unknown length throws into the IOException handler, costing one retry, so
          // the next attempt runs with hasRetried set; a second one fails the download with error
          // 3.
          if (download.totalBytes == -1) {
            if (!hasRetried) {
              // retry once without compression to get a content length
              hasRetried = true;
              throw new IOException();
            } else {
              download.error = 3;
              download.status = 16;
              download.endTime = System.currentTimeMillis();
              persistIfNeeded(download);
              EventBus.getDefault().post(new DownloadFailedEvent(request, download));
              break;
            }
          }
        } catch (SocketTimeoutException e) {
          // Timeouts are error 1 and, like error 3, wait before the next attempt.
          download.error = 1;
          download.retryCount++;
          continue;
        } catch (IOException e) {
          download.error = 3;
          download.retryCount++;
          continue;
        }

        // An existing destination of exactly totalBytes is reported done when overwrite is off;
        // otherwise it is deleted before downloading.
        if (download.destination.exists()) {
          if (!download.overwrite && download.destination.length() == download.totalBytes) {
            download.endTime = System.currentTimeMillis();
            download.status = 8;
            persistIfNeeded(download);
            EventBus.getDefault().post(new DownloadStatusEvent(request, download, true));
            break;
          } else {
            FileOperations.delete(download.destination);
          }
        }

        // Free space is checked only for paths on known storage; a non-positive available size or
        // any exception skips the check.
        if (StorageChecks.isOnExternalStorage(download.tempFile)
            || StorageChecks.isOnInternalStorage(download.tempFile)) {
          try {
            totalSize = FileStreams.availableSpace(download.tempFile.getAbsolutePath());
            // E.g. 500 MB to fetch with 200 MB free disconnects and fails with error 4.
            if (totalSize > 0 && download.totalBytes > totalSize) {
              httpCon.disconnect();
              download.error = 4;
              download.status = 16;
              download.endTime = System.currentTimeMillis();
              persistIfNeeded(download);
              EventBus.getDefault().post(new DownloadFailedEvent(request, download));
              break;
            }
          } catch (Exception ignored) {
            // space check is best effort
          }
        }

        final BufferedInputStream mInputStream;
        try {
          mInputStream = new BufferedInputStream(httpCon.getInputStream());
        } catch (IOException e) {
          download.error = 3;
          download.retryCount++;
          continue;
        }

        final BufferedOutputStream mOutputStream;
        try {
          // A resumed transfer appends to the temp file; otherwise it is created or truncated.
          if (downloaded > 0) {
            mOutputStream = new BufferedOutputStream(new FileOutputStream(download.tempFile, true));
          } else {
            mOutputStream = new BufferedOutputStream(new FileOutputStream(download.tempFile));
          }
        } catch (IOException e) {
          // Failing to open the temp file ends the download with error 6, and the input stream is
          // closed here because the finally below is never reached.
          Log.e("DownloadThread", "Do we have permission to download to this location?", e);
          download.error = 6;
          download.endTime = System.currentTimeMillis();
          download.status = 16;
          persistIfNeeded(download);
          IoUtils.closeQuietly(mInputStream);
          EventBus.getDefault().post(new DownloadFailedEvent(request, download));
          break;
        }

        try {
          final byte[] buffer = new byte[download.bufferSize];
          // Counts only this attempt's bytes; on a 206 response Content-Length is the remaining
          // length, so progress measures the share of this response received.
          download.bytesDownloaded = 0;
          while ((bytes = mInputStream.read(buffer)) > -1) {
            // Cancellation is checked once per buffer; the partial temp file stays, and status 16
            // makes the code after the retry loop skip the move.
            if (download.cancelled) {
              download.endTime = System.currentTimeMillis();
              download.status = 16;
              EventBus.getDefault().post(new DownloadCancelledEvent(request, download));
              break;
            }
            mOutputStream.write(buffer, 0, bytes);
            download.bytesDownloaded += bytes;
            // Progress is a whole percent, e.g. 512000 of 2048000 bytes gives 25, and an event is
            // posted only when that percent changes.
            int currentProgress = (int) ((download.bytesDownloaded * 100) / download.totalBytes);
            if (download.progress != currentProgress) {
              download.progress = currentProgress;
              EventBus.getDefault().post(new DownloadProgressEvent(request, download));
            }
          }
        } catch (IOException e) {
          // A read failure mid-transfer is error 1; the next attempt resumes from the temp file's
          // length.
          download.error = 1;
          download.retryCount++;
          continue;
        } finally {
          // Both streams close on every exit from the read loop, flushing buffered output to the
          // temp file before any retry or move.
          IoUtils.closeQuietly(mOutputStream);
          IoUtils.closeQuietly(mInputStream);
        }
        // Reached once the read loop ends, at end of stream or on cancel.
        break;
      }

      // A cancelled, failed or skipped download ends here, so nothing is moved into place; one
      // whose retries ran out fails with the error of its last attempt.
      if (download.cancelled || download.status != 2) {
        continue;
      }
      download.endTime = System.currentTimeMillis();
      // When retries ran out, the last attempt's error is still set and is reported here as a
      // failure.
      if (download.error != 0) {
        download.status = 16;
        persistIfNeeded(download);
        EventBus.getDefault().post(new DownloadFailedEvent(request, download));
        continue;
      }
      // The hash comparison ignores case and is skipped when the temp file's hash comes back
      // empty; a mismatch deletes the temp file.
      if (!TextUtils.isEmpty(download.md5)) {
        final String md5 = FileStreams.md5(download.tempFile);
        Log.d("DownloadThread", "expected md5: '" + download.md5 + "'");
        Log.d("DownloadThread", "actual md5: '" + md5 + "'");
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(download.md5)) {
          Log.i("DownloadThread", md5 + " does not match " + download.md5);
          download.error = 2;
          download.status = 16;
          persistIfNeeded(download);
          EventBus.getDefault().post(new DownloadFailedEvent(request, download));
          FileOperations.delete(download.tempFile);
          continue;
        }
      }

      // A failed move leaves the temp file in place and records error 8.
      if (!FileOperations.move(download.tempFile, download.destination)) {
        Log.d("DownloadThread", "Error renaming temp file to " + download.destination.getAbsolutePath());
        Log.d("DownloadThread", "Temp file exists? " + String.valueOf(download.tempFile.exists()));
        download.error = 8;
        download.status = 16;
        persistIfNeeded(download);
        EventBus.getDefault().post(new DownloadFailedEvent(request, download));
        continue;
      }

      // Success is status 8 with a DownloadStatusEvent, the same event type posted for a skipped
      // download.
      download.status = 8;
      persistIfNeeded(download);
      EventBus.getDefault().post(new DownloadStatusEvent(request, download));
    }

    // Marks the whole request as finished before posting the queued event.
    request.currentIndex = request.downloadCount;
    EventBus.getDefault().post(new DownloadQueuedEvent(request));

    // Unregistered on the main thread, after the store has handled the events posted above.
    if (request.type != 2) {
      new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().unregister(store));
    }
  }

}

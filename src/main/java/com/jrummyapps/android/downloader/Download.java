package com.jrummyapps.android.downloader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.database.Entity;

import com.jrummyapps.android.files.LocalFile;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One file of a DownloadRequest: where it comes from, where it goes and how far it got. Status
 * codes are 1 pending, 2 running, 4 waiting to retry, 8 successful and 16 failed; error codes
 * are the ones DownloadThread sets. A row of the downloads table (see DownloadTable).
 */
public class Download implements Entity, Parcelable {

  public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
    public Download createFromParcel(Parcel in) {
      return new Download(in);
    }

    public Download[] newArray(int size) {
      return new Download[size];
    }
  };

  public long id;
  public URL url;
  /** The file name; also the name unless one is given. */
  public String fileName;
  /** The title the notifications and dialogs show. */
  public String name;
  /** Null until the response names the file, which then goes to the public Downloads folder. */
  public LocalFile destination;
  public LocalFile tempFile;
  public String tempExtension = ".tmp";
  /** Expected md5 of the whole file, or null for no check. */
  public String md5;
  /** Fetch again even when the destination already has the whole file. */
  public boolean overwrite;
  public boolean resumeOnBoot;
  /** Store the download in the downloads table. */
  public boolean persist;
  public int connectTimeout = 15000;
  public int readTimeout = 15000;
  public int maxRetries = 3;
  public int retryCount;
  public int bufferSize = 8192;
  /** The response's length, -1 when it has none. */
  public long totalBytes;
  public long bytesDownloaded;
  public int progress;
  public long startTime;
  public long endTime;
  public volatile boolean cancelled;
  public int error;
  public volatile int status = 1;
  public int notificationVisibility;

  /**
   * A download to the given file, or, with a null destination, to the public Downloads folder
   * under the name the response gives.
   */
  public Download(URL url, LocalFile destination) {
    this.url = url;
    if (destination != null) {
      this.destination = destination;
      this.tempFile = new LocalFile(destination.getAbsolutePath() + tempExtension);
      this.fileName = destination.getName();
      this.name = fileName;
    }
  }

  /** A row of the downloads table, read under the column names of DownloadTable. */
  public Download(Cursor c) {
    id = c.getLong(c.getColumnIndexOrThrow("ID"));
    url = toUrl(c.getString(c.getColumnIndexOrThrow("URL")));
    fileName = c.getString(c.getColumnIndexOrThrow("FILENAME"));
    name = c.getString(c.getColumnIndexOrThrow("NAME"));
    tempFile = toFile(c.getString(c.getColumnIndexOrThrow("DESTINATION_TEMP")));
    destination = toFile(c.getString(c.getColumnIndexOrThrow("DESTINATION_FILE")));
    md5 = c.getString(c.getColumnIndexOrThrow("MD5SUM"));
    overwrite = c.getInt(c.getColumnIndexOrThrow("REDOWNLOAD")) == 1;
    resumeOnBoot = c.getInt(c.getColumnIndexOrThrow("RESUME_ON_BOOT")) == 1;
    connectTimeout = c.getInt(c.getColumnIndexOrThrow("CONNECTION_TIMEOUT"));
    readTimeout = c.getInt(c.getColumnIndexOrThrow("READ_TIMEOUT"));
    maxRetries = c.getInt(c.getColumnIndexOrThrow("MAX_RETRIES"));
    bufferSize = c.getInt(c.getColumnIndexOrThrow("BUFFER_SIZE"));
    totalBytes = c.getLong(c.getColumnIndexOrThrow("CONTENT_LENGTH"));
    startTime = c.getLong(c.getColumnIndexOrThrow("START_TIME"));
    endTime = c.getLong(c.getColumnIndexOrThrow("END_TIME"));
    cancelled = c.getInt(c.getColumnIndexOrThrow("CANCELLED")) == 1;
    error = c.getInt(c.getColumnIndexOrThrow("ERROR_CODE"));
    status = c.getInt(c.getColumnIndexOrThrow("STATUS"));
    notificationVisibility = c.getInt(c.getColumnIndexOrThrow("NOTIFICATION_VISIBILITY"));
    persist = true;
  }

  protected Download(Parcel in) {
    id = in.readLong();
    url = toUrl(in.readString());
    fileName = in.readString();
    name = in.readString();
    destination = in.readParcelable(LocalFile.class.getClassLoader());
    tempFile = in.readParcelable(LocalFile.class.getClassLoader());
    tempExtension = in.readString();
    md5 = in.readString();
    overwrite = in.readInt() == 1;
    resumeOnBoot = in.readInt() == 1;
    persist = in.readInt() == 1;
    connectTimeout = in.readInt();
    readTimeout = in.readInt();
    maxRetries = in.readInt();
    retryCount = in.readInt();
    bufferSize = in.readInt();
    totalBytes = in.readLong();
    bytesDownloaded = in.readLong();
    progress = in.readInt();
    startTime = in.readLong();
    endTime = in.readLong();
    cancelled = in.readInt() == 1;
    error = in.readInt();
    status = in.readInt();
    notificationVisibility = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Keep this order in step with the parcel constructor.
    dest.writeLong(id);
    dest.writeString(url.toString());
    dest.writeString(fileName);
    dest.writeString(name);
    dest.writeParcelable(destination, flags);
    dest.writeParcelable(tempFile, flags);
    dest.writeString(tempExtension);
    dest.writeString(md5);
    dest.writeInt(overwrite ? 1 : 0);
    dest.writeInt(resumeOnBoot ? 1 : 0);
    dest.writeInt(persist ? 1 : 0);
    dest.writeInt(connectTimeout);
    dest.writeInt(readTimeout);
    dest.writeInt(maxRetries);
    dest.writeInt(retryCount);
    dest.writeInt(bufferSize);
    dest.writeLong(totalBytes);
    dest.writeLong(bytesDownloaded);
    dest.writeInt(progress);
    dest.writeLong(startTime);
    dest.writeLong(endTime);
    dest.writeInt(cancelled ? 1 : 0);
    dest.writeInt(error);
    dest.writeInt(status);
    dest.writeInt(notificationVisibility);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private static URL toUrl(String url) {
    try {
      return new URL(url);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(url, e);
    }
  }

  private static LocalFile toFile(String path) {
    return path == null ? null : new LocalFile(path);
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends Entity> T setId(long id) {
    this.id = id;
    return (T) this;
  }

  public String getName() {
    return name;
  }

  public String getFilename() {
    return fileName;
  }

  public LocalFile getFile() {
    return destination;
  }

  public Uri getUri() {
    return Uri.parse(url.toString());
  }

  public int getProgress() {
    return progress;
  }

  /** The end time of a finished download, else now. */
  public long getUpdateTime() {
    return endTime > 0 ? endTime : System.currentTimeMillis();
  }

  /** A pending, running or retrying download. */
  public boolean isRunning() {
    return status == 1 || status == 2 || status == 4;
  }

  /** The download thread stops this download before its next chunk. */
  public void cancel() {
    cancelled = true;
  }

  /** The name, else the file name, else the URL. */
  public String getContentTitle() {
    if (!TextUtils.isEmpty(name)) {
      return name;
    }
    return fileName != null ? fileName : url.toString();
  }

  /** The file name cut to maxLength characters, e.g. "busybox-1.36.…" for a long one. */
  public String getContentInfo(int maxLength) {
    String text = fileName != null ? fileName : url.getHost();
    return text.length() <= maxLength ? text : text.substring(0, maxLength - 1) + "\u2026";
  }

  /** The percent done, e.g. "45%", or "N/A" while the length is unknown. */
  public String getProgressText() {
    return totalBytes > 0 ? progress + "%" : "N/A";
  }

  /** Bytes done of the length, e.g. "1.5/3.2 MB", or "N/A" while the length is unknown. */
  public String getSizeText(Context context) {
    if (totalBytes <= 0) {
      return context.getString(StringRes2.notAvailable);
    }
    return DownloadFormat.formatProgress(bytesDownloaded, totalBytes);
  }

  public String getStatusText(Context context) {
    switch (status) {
      case 2:
        return context.getString(R.string.downloader_status_running);
      case 4:
        return context.getString(R.string.downloader_status_paused);
      case 8:
        return context.getString(R.string.downloader_status_successful);
      case 16:
        return context.getString(R.string.downloader_status_failed);
      default:
        return context.getString(R.string.downloader_status_pending);
    }
  }

}

/*
 * Runs as a background task that measures a file's length and the free, total and used space of
 * the filesystem holding it. It then posts itself on the default EventBus, so subscribers read the
 * filled public fields. It is also parcelable, so a finished result can be saved or passed on with
 * its numbers.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;

import app.util.Log2;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.storage.StorageChecks;

import org.greenrobot.eventbus.EventBus;

public class DiskUsage extends AsyncTask<Void, Void, Void> implements Parcelable {

  public final LocalFile file;
  public long length;
  public long freeBytes;
  public long totalBytes;
  public long usedBytes;

  public DiskUsage(LocalFile file) {
    this.file = file;
  }

  @Override
  public Void doInBackground(Void... params) {
    // Get file size
    try {
      length = file.length();
      MountPoint mountPoint = MountPoint.fromPath(file.path);
      // Chooses the path to query. It uses the file's mount path, except that a file mounted at
      // "/" is measured through "/system", and the external storage directory is used when no
      // mount point is found.
      String path = mountPoint != null
          ? mountPoint.getMountPath().equals("/")
          ? "/system"
          : mountPoint.getMountPath()
          : Environment.getExternalStorageDirectory().getAbsolutePath();
      StatFs stat = new StatFs(path);
      freeBytes = StorageChecks.getAvailableBytes(stat);
      totalBytes = StorageChecks.getTotalBytes(stat);
      // Used space is derived rather than queried: with 32000000000 total and 12000000000 free
      // bytes, usedBytes is 20000000000.
      usedBytes = totalBytes - freeBytes;
    } catch (Exception e) {
      Log2.e(e);
    }
    return null;
  }

  @Override
  public void onPostExecute(Void aVoid) {
    // Runs on the main thread after the background work, so subscribers receive this task itself
    // there.
    EventBus.getDefault().post(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The field order here must match the read order in the Parcel constructor.
    dest.writeParcelable(this.file, flags);
    dest.writeLong(this.length);
    dest.writeLong(this.freeBytes);
    dest.writeLong(this.totalBytes);
    dest.writeLong(this.usedBytes);
  }

  protected DiskUsage(Parcel in) {
    this.file = in.readParcelable(LocalFile.class.getClassLoader());
    this.length = in.readLong();
    this.freeBytes = in.readLong();
    this.totalBytes = in.readLong();
    this.usedBytes = in.readLong();
  }

  public static final Parcelable.Creator<DiskUsage> CREATOR = new Parcelable.Creator<DiskUsage>() {
    public DiskUsage createFromParcel(Parcel source) {
      return new DiskUsage(source);
    }

    public DiskUsage[] newArray(int size) {
      return new DiskUsage[size];
    }
  };
}

/*
 * Wraps a path as a File whose state questions (exists, isDirectory, length, lastModified,
 * canonical path, symlink) are answered from an attached LsEntry when one is set, and from the
 * file system otherwise. Permission, MD5, SHA1 and file type are worked out once and cached in a
 * metadata Bundle that is created lazily; writes to it are guarded by the lock field. Listing
 * picks one of three routes: a root ls listing, the normal File listing when the directory is
 * readable, or the system path lister. Instances travel through a Parcel as path, entry and
 * metadata, in that order.
 */
package com.jrummyapps.android.files;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core2.AppContext;
import app.root.RootUtils;
import app.util.FileStreams;

import com.jrummyapps.android.roottools.commands.LsCommand;
import com.jrummyapps.android.roottools.commands.LsEntry;
import com.jrummyapps.android.roottools.commands.UnixCommands;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An extension to the standard {@link File} class.
 *
 * <ul>
 * <li>Caching of {@link #getMd5() MD5} / {@link #getSha1() SHA1}</li>
 * <li>Root file access</li>
 * <li>Caching of proxy files i.e. {@link LsEntry}</li>
 * <li>Resolution of a fully resolved {@link #resolveCanonical(LocalFile) canonical file}</li>
 * <li>Support for system root path lister</li>
 * </ul>
 */
public class LocalFile extends File implements FileProxy {

  /**
   * Rebuilds instances through the Parcel constructor, which must read fields in the same order
   * writeToParcel writes them.
   */
  public static final Parcelable.Creator<LocalFile> CREATOR = new Parcelable.Creator<LocalFile>() {
    public LocalFile createFromParcel(Parcel in) {
      return new LocalFile(in);
    }

    public LocalFile[] newArray(int size) {
      return new LocalFile[size];
    }
  };

  /**
   * Resolve canonical paths.
   *
   * @param localFile the file to resolve.
   * @return the resolved file
   */
  @NonNull
  public static LocalFile resolveCanonical(@NonNull LocalFile localFile) {
    // Repeats until a file's canonical path equals its own path. For a file whose entry has
    // linkTarget "/x/y", the first round yields a LocalFile for "/x/y" with no entry. That file is
    // resolved by the file system, and the loop stops once the result no longer changes.
    LocalFile canonicalFile = localFile.getCanonicalFile();
    if (TextUtils.equals(localFile.path, canonicalFile.path)) return canonicalFile;
    return resolveCanonical(canonicalFile);
  }

  /**
   * Used for locking the metadata bundle.
   */
  private final Object lock = new Object();

  /**
   * The absolute path of this file.
   */
  public final String path;
  /**
   * The name of this file.
   */
  public final String name;

  /**
   * The {@link LsEntry} for this file or null if the file has not been listed yet, or does not exists on disk.
   */
  private LsEntry entry;

  /**
   * Bundle to house metadata pertaining to the file.
   */
  private Bundle metadata;

  /**
   * Construct a LocalFile from a parcel.
   *
   * @param in the parcel to read from.
   */
  protected LocalFile(Parcel in) {
    // Reads path, then entry, then metadata, mirroring writeToParcel; reordering either side
    // corrupts the restored object.
    this(in.readString());
    entry = in.readParcelable(LsEntry.class.getClassLoader());
    metadata = in.readBundle(getClass().getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(path);
    dest.writeParcelable(entry, flags);
    dest.writeBundle(metadata);
  }

  /**
   * Construct a new LocalFile from an LsEntry.
   *
   * @param entry entry for the file.
   */
  public LocalFile(LsEntry entry) {
    // Takes the path from the entry, so exists, isDirectory, length and the other overridden
    // queries return the entry's values rather than querying the disk.
    this(entry.path);
    this.entry = entry;
  }

  public LocalFile(String file) {
    super(file);
    // path always holds the absolute form, so a relative name is resolved against the process
    // working directory.
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(File file) {
    // Only the absolute path is copied; an entry or metadata carried by a LocalFile argument is
    // not kept.
    super(file.getAbsolutePath());
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(String path, String file) {
    super(path, file);
    this.path = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(File file, String child) {
    super(file, child);
    this.path = getAbsolutePath();
    this.name = getName();
  }

  /**
   * Swaps the cached entry in place and returns this, so a call can be chained. It locks on the
   * instance, not on the metadata lock.
   */
  public synchronized LocalFile withEntry(LsEntry entry) {
    this.entry = entry;
    return this;
  }

  @Override
  public LocalFile[] listFiles(FilenameFilter filenameFilter) {
    // Filters by child name over listFiles(), so the root and system routes apply; a null filter
    // keeps every child, and a null listing stays null.
    LocalFile[] fileList = this.listFiles();
    if (fileList == null) return null;

    ArrayList<LocalFile> filteredFileList = new ArrayList<>();
    for (LocalFile file : fileList)
      if (filenameFilter == null || filenameFilter.accept(this, file.name)) filteredFileList.add(file);

    return filteredFileList.toArray(new LocalFile[filteredFileList.size()]);
  }

  @Override
  @NonNull
  public LocalFile getAbsoluteFile() {
    // Rewraps the plain File returned by super, so the result carries no entry or metadata.
    return new LocalFile(super.getAbsoluteFile());
  }

  @Override
  @NonNull
  public LocalFile getCanonicalFile() {
    return new LocalFile(getCanonicalPath());
  }

  @Override
  public boolean exists() {
    // A file known only from a root listing counts as existing even when the unprivileged disk
    // check would say no.
    return entry != null || super.exists();
  }

  public LsEntry getEntry() {
    return entry;
  }

  @Override
  @NonNull
  public String getCanonicalPath() {
    // The entry's link target is returned as is, without further resolution; if the file system
    // lookup throws, the absolute path is returned instead.
    if (entry != null && entry.linkTarget != null) return entry.linkTarget;
    try {
      return super.getCanonicalPath();
    } catch (IOException e) {
      return path;
    }
  }

  @Override
  public boolean isDirectory() {
    if (entry != null) return entry.directory;
    else return super.isDirectory();
  }

  @NonNull
  public Bundle getMetadata() {
    // Creates the Bundle at most once, rechecking inside the lock so that concurrent first calls
    // share one instance.
    if (metadata == null) {
      synchronized (lock) {
        if (metadata == null) {
          metadata = new Bundle();
        }
      }
    }
    return metadata;
  }

  public FilePermission getPermission() {
    Bundle metadata = this.getMetadata();

    // containsKey also matches a stored null, so a failed lookup is cached and not retried.
    if (metadata.containsKey("FILE_PERMISSION")) {
      return metadata.getParcelable("FILE_PERMISSION");
    }

    FilePermission permission = null;

    // Tries the listed entry first, then reads the permission from the path, and only on
    // IOException falls back to a root ls of that single path.
    if (entry != null) {
      permission = FilePermission.fromLsEntry(entry);
    } else {
      try {
        permission = FilePermission.fromPath(path);
      } catch (IOException e) {
        if (RootUtils.hasSuBinary()) {
          LsEntry entry = LsCommand.getEntry(path);
          if (entry != null) {
            permission = FilePermission.fromLsEntry(entry);
          }
        }
      }
    }

    synchronized (lock) {
      metadata.putParcelable("FILE_PERMISSION", permission);
    }

    return permission;
  }

  public String getMd5() {
    Bundle metadata = getMetadata();

    // Directories, and unreadable files without root, get an empty string; it is cached like a
    // real digest, so the hash is never recomputed for this instance.
    String md5 = metadata.getString("MD5");
    if (md5 == null) {
      if (isDirectory()) {
        md5 = "";
      } else if (canRead()) {
        md5 = FileStreams.md5(this);
      } else if (RootUtils.hasSuBinary()) {
        md5 = UnixCommands.computeMd5(this);
      } else {
        md5 = "";
      }

      synchronized (lock) {
        metadata.putString("MD5", md5);
      }
    }

    return md5;
  }

  @Override
  public long lastModified() {
    if (entry != null) return entry.modifiedTime;
    else return super.lastModified();
  }

  @Override
  public long length() {
    if (entry != null) return entry.size;
    else return super.length();
  }

  @Override
  public String[] list() {
    // Built from listFiles(), so names come from the same route (root, normal or system) as the
    // file list.
    LocalFile[] fileList = listFiles();

    if (fileList == null) return null;

    String[] newList = new String[fileList.length];
    int size = fileList.length;
    for (int i = 0; i < size; i++) newList[i] = fileList[i].name;

    return newList;
  }

  @Override
  public String[] list(FilenameFilter filenameFilter) {
    String[] fileList = list();
    // With no filter, the unfiltered array is returned unchanged.
    if (fileList == null || filenameFilter == null) return fileList;

    List<String> filteredList = new ArrayList<>();
    for (int i = 0; i < fileList.length; i++) {
      if (filenameFilter.accept(this, fileList[i])) {
        filteredList.add(fileList[i]);
      }
    }
    return filteredList.toArray(new String[filteredList.size()]);
  }

  @Override
  public LocalFile getParentFile() {
    // The parent is a fresh LocalFile with no entry, so its state comes from the file system.
    String parent = getParent();
    if (parent == null) return null;
    return new LocalFile(parent);
  }

  public String getSha1() {
    Bundle metadata = getMetadata();

    String sha1 = metadata.getString("SHA1");
    if (sha1 == null) {
      if (isDirectory()) {
        sha1 = "";
      } else if (canRead()) {
        sha1 = FileStreams.sha1(this);
      } else if (RootUtils.hasSuBinary()) {
        sha1 = UnixCommands.computeSha1(this);
      } else {
        sha1 = "";
      }

      synchronized (lock) {
        metadata.putString("SHA1", sha1);
      }
    }

    return sha1;
  }

  @NonNull
  public Uri getUri() {
    // From Android N a content URI from the app's FileProvider is returned; older versions get a
    // plain file URI.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return androidx.core.content.FileProvider.getUriForFile(AppContext.getApplication(), FileProvider.AUTHORITY, this);
    } else {
      return Uri.fromFile(this);
    }
  }

  public boolean isSymlink() {
    // With no entry, this compares the path under the parent's canonical path with the canonical
    // one, so a symlinked parent directory does not count.
    if (entry != null) return entry.symlink;
    LocalFile parent = getParentFile();
    // For /sdcard/a where /sdcard links to /storage/emulated/0, resolved is /storage/emulated/0/a;
    // if a is a regular file its canonical path matches and the result is false. If a points to
    // /data/b, the paths differ and the result is true.
    String resolved = parent == null ? path : new File(parent.getCanonicalPath(), name).getPath();
    return !resolved.equals(getCanonicalPath());
  }

  public LocalFile[] listFiles() {
    if (LsCommand.needsRootAccess(this)) {
      // Use root access to get the list
      List<LsEntry> entryList = LsCommand.listEntries(true, path + File.separator);
      // An empty root listing returns null, so an empty directory and a failed listing look the
      // same to callers.
      if (entryList.isEmpty()) return null;

      int size = entryList.size();
      LocalFile[] fileList = new LocalFile[size];
      for (int i = 0; i < size; i++) fileList[i] = new LocalFile(entryList.get(i));

      return fileList;
    } else if (canRead()) {
      // Use standard File access to get the list
      String[] names = super.list();
      if (names == null) return null;

      LocalFile[] files = new LocalFile[names.length];
      // Children are built from this directory and each name, so their paths are absolute and they
      // have no entry.
      for (int i = 0; i < files.length; i++) files[i] = new LocalFile(this, names[i]);

      return files;
    } else {
      // As last resort attempt to get the list from system
      return SystemPathLister.listSystemChildren(this);
    }
  }

  @Override
  public LocalFile[] listFiles(FileFilter filter) {
    // Same filtering as the name-based variant, but it passes each LocalFile to the filter.
    LocalFile[] fileList = listFiles();
    if (fileList == null) return null;

    ArrayList<LocalFile> filteredFileList = new ArrayList<>();
    for (LocalFile file : fileList)
      if (filter == null || filter.accept(file)) filteredFileList.add(file);

    return filteredFileList.toArray(new LocalFile[filteredFileList.size()]);
  }

  @Override
  public String toString() {
    return path;
  }

  @NonNull
  @Override
  public FileType getType() {
    Bundle metadata = getMetadata();

    // The type is computed on first call and then served from metadata.
    FileType type = metadata.getParcelable("FILE_TYPE");
    if (type == null) {
      type = FileType.fromFile(this);
      synchronized (lock) {
        metadata.putParcelable("FILE_TYPE", type);
      }
    }
    return type;
  }
}

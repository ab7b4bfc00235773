package com.jrummyapps.android.io.files;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.io.common.FileType;
import com.jrummyapps.android.io.common.FileUtils;
import com.jrummyapps.android.io.common.MimeTypes;
import com.jrummyapps.android.io.permissions.FilePermission;
import com.jrummyapps.android.io.storage.StorageUtils;
import com.jrummyapps.android.shell.files.FileInfo;
import com.jrummyapps.android.shell.files.ShellFiles;
import com.jrummyapps.android.shell.superuser.check.SuCheck;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class LocalFile extends File implements FileProxy<LocalFile> {

  private static final String[] DATA_DIR_NAMES = {
      "adb", "anr", "app", "app-asec", "app-lib", "app-private", "audio", "backup", "bootchart",
      "bugreports", "connectivity", "dalvik-cache", "data", "drm", "fpc", "local", "lost+found",
      "media", "mediarm", "misc", "nfc", "property", "resource-cache", "security", "shared",
      "system", "time", "tombstones", "user"
  };

  // @formatter:off
  private static final String[] ROOT_DIR_NAMES = {
      "acct", "bin", "cache", "charger", "config", "d", "data", "default.prop", "dev", "etc",
      "file_contexts", "firmware", "fstab." + Build.DEVICE, "home", "init",
      "init." + Build.DEVICE + ".diag.rc", "init." + Build.DEVICE + ".rc", "init." + Build.DEVICE + ".usb.rc",
      "init.environ.rc", "init.rc", "init.trace.rc", "init.usb.configfs.rc", "init.usb.rc",
      "init.zygote32.rc", "init.zygote64_32.rc", "lib", "mnt", "oem", "opt", "persist", "proc",
      "property_contexts", "res", "root", "sbin", "sdcard",
      "seapp_contexts", "selinux_version", "sepolicy", "service_contexts", "storage",
      "su", "sys", "system", "usr", "uventd." + Build.DEVICE + ".rc", "uventd.rc", "var",
      "vendor", "xbin"
  };
  // @formatter:on

  private static LocalFile[] listSpecialFiles(LocalFile file) {
    try {
      String path = file.getResolvedFile().absolutePath;

      if (path.equals("/")) {
        // simulate the root directory
        List<LocalFile> files = new ArrayList<>();
        for (String fileName : ROOT_DIR_NAMES) {
          LocalFile child = new LocalFile(file, fileName);
          if (child.exists()) {
            files.add(child);
          }
        }
        return files.toArray(new LocalFile[files.size()]);
      }

      if (path.startsWith("/data")) {

        if (path.equals("/data")) {
          // simulate the /data directory
          List<LocalFile> files = new ArrayList<>();
          for (String fileName : DATA_DIR_NAMES) {
            LocalFile child = new LocalFile(file, fileName);
            if (child.exists()) {
              files.add(child);
            }
          }
          return files.toArray(new LocalFile[files.size()]);
        }


        if (path.equals("/data/data")) {
          // simulate the /data/data directory
          List<LocalFile> files = new ArrayList<>();
          PackageManager packageManager = App.getContext().getPackageManager();
          for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            LocalFile child = new LocalFile(file, info.packageName);
            if (child.exists()) {
              files.add(child);
            }
          }
          return files.toArray(new LocalFile[files.size()]);
        }

        if (path.equals("/data/app")) {
          // simulate the /data/app directory
          List<LocalFile> files = new ArrayList<>();
          PackageManager packageManager = App.getContext().getPackageManager();
          for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            int[] apkDirSuffix = {1, 2};
            for (int i : apkDirSuffix) {
              String fileName = String.format(Locale.ENGLISH, "%s-%d", info.packageName, i);
              LocalFile child = new LocalFile(file, fileName);
              if (child.exists()) {
                files.add(child);
              }
            }
          }
          return files.toArray(new LocalFile[files.size()]);
        }

        if (TextUtils.equals(file.getParent(), "/data/app")) {
          return new LocalFile[] { new LocalFile(file, "base.apk") };
        }
      }

    } catch (Exception ignored) {
    }
    return null;
  }

  private static LocalFile resolveCanonical(LocalFile file) {
    LocalFile canonicalFile = new LocalFile(file.getCanonicalPath());
    if (!TextUtils.equals(file.absolutePath, canonicalFile.absolutePath)) {
      // try again
      canonicalFile = resolveCanonical(canonicalFile);
    }
    return canonicalFile;
  }

  @Override
  public File getAbsoluteFile() {
    return absoluteCopy();
  }

  @Override
  public File getCanonicalFile() {
    return canonicalCopy();
  }

  @Override
  public File getParentFile() {
    return parentCopy();
  }

  @Override
  public File[] listFiles() {
    return listLocalFiles();
  }

  @Override
  public File[] listFiles(FileFilter fileFilter) {
    return filterFiles(fileFilter);
  }

  @Override
  public File[] listFiles(FilenameFilter filenameFilter) {
    return filterFiles(filenameFilter);
  }

  private FileType fileType;
  private String mimeType;
  private String encoding;
  private LocalFile resolvedFile;
  private String canonicalPath;
  private Boolean directory;
  private Boolean symlink;
  private Boolean internalStorage;
  private Boolean emulatedStorage;
  private Boolean externalStorage;
  private Boolean removableStorage;
  private Boolean hidden;
  private FileCount fileCount;
  private FileInfo fileInfo;
  private FilePermission permission;
  private long cachedLength = -1;
  private long cachedLastModified = -1;
  private String ownerName;
  private String groupName;
  private boolean fileInfoLoaded;
  private boolean permissionLoaded;

  public final String absolutePath;
  public final String name;

  public LocalFile(File dir) {
    super(dir.getAbsolutePath());
    this.absolutePath = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(File dir, String name) {
    super(dir, name);
    this.absolutePath = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(String path) {
    super(path);
    this.absolutePath = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(String dirPath, String name) {
    super(dirPath, name);
    this.absolutePath = getAbsolutePath();
    this.name = getName();
  }

  public LocalFile(FileInfo fileInfo) {
    this(fileInfo.path);
    this.fileInfo = fileInfo;
    this.cachedLength = fileInfo.size;
    this.cachedLastModified = fileInfo.lastModified;
    this.directory = fileInfo.directory;
    this.canonicalPath = fileInfo.canonicalPath;
    this.symlink = fileInfo.symlink;
  }

  public LocalFile absoluteCopy() {
    return new LocalFile(getAbsolutePath());
  }

  public LocalFile canonicalCopy() {
    return new LocalFile(getCanonicalPath());
  }

  public LocalFile parentCopy() {
    String parent = getParent();
    return parent == null ? null : new LocalFile(parent);
  }

  @Override
  public String getCanonicalPath() {
    if (canonicalPath == null) {
      try {
        canonicalPath = super.getCanonicalPath();
      } catch (IOException e) {
        // did not resolve the canonical path correctly
        // just set to the absolute path
        canonicalPath = absolutePath;
      }
    }
    return canonicalPath;
  }

  @Override
  public boolean isDirectory() {
    if (directory == null) {
      LocalFile parentFile = parentCopy();
      // parent is missing, the root directory or unreadable, so check the file's permissions
      if (parentFile == null || parentFile.absolutePath.equals("/") || !parentFile.canRead()) {
        FilePermission permission = getPermission();
        if (permission != null && permission.type == 'd') {
          directory = true;
          return directory;
        }
      }
      directory = super.isDirectory();
    }
    return directory;
  }

  @Override
  public long lastModified() {
    if (cachedLastModified == -1) {
      if (fileInfo == null) {
        cachedLastModified = super.lastModified();
      } else {
        cachedLastModified = fileInfo.lastModified;
      }
    }
    return cachedLastModified;
  }

  @Override
  public long length() {
    if (cachedLength != -1) {
      return cachedLength;
    }
    if ((absolutePath.startsWith("/proc/") || absolutePath.startsWith("/acct/")) && !isDirectory()) {
      try {
        cachedLength = FileUtils.readToString(this).length(); // read the content length if file is in the '/proc/' or '/acct/' folder
        return cachedLength;
      } catch (Exception ignored) {
      }
    }
    if (fileInfo != null) {
      // use the length of the fileInfo
      cachedLength = fileInfo.size;
    } else {
      // handle case file is a folder
      if (isDirectory()) {
        cachedLength = 0;
      } else {
        cachedLength = super.length();
      }
    }
    return cachedLength;
  }

  @Override
  public boolean exists() {
    return fileInfo != null || super.exists();
  }

  @Override
  public String[] list() {
    if (!canRead() && isDirectory()) {
      LocalFile[] files = listLocalFiles();
      if (files == null) {
        return null;
      }
      String[] fileNames = new String[files.length];
      for (int i = 0; i < files.length; i++) {
        fileNames[i] = files[i].name;
      }
      return fileNames;
    }
    return super.list();
  }

  /**
   * Returns an array of LocalFile objects representing the files in the directory represented by this LocalFile.
   */
  public LocalFile[] listLocalFiles() {
    if (canRead()) {
      File[] files = super.listFiles();
      if (files != null) {
        LocalFile[] parsedFiles = new LocalFile[files.length];
        for (int i = 0; i < parsedFiles.length; i++) {
          parsedFiles[i] = new LocalFile(files[i]);
        }
        return parsedFiles;
      }
    } else if (SuCheck.getInstance().accessGranted) {
      String dir = absolutePath.endsWith(separator) ? absolutePath : absolutePath + separator;
      List<FileInfo> fileInfoList = ShellFiles.getInstance().listFiles(dir);
      if (!fileInfoList.isEmpty()) {
        int len = fileInfoList.size();
        LocalFile[] files = new LocalFile[len];
        for (int i = 0; i < len; i++) {
          files[i] = new LocalFile(fileInfoList.get(i));
        }
        return files;
      }
    } else {
      // not readable and no root access: list the known special directories
      return listSpecialFiles(this);
    }

    return null;
  }

  /**
   * Converts the result of listFiles(FilenameFilter filter) into an array of LocalFile objects.
   */
  public LocalFile[] filterFiles(FilenameFilter filter) {
    return convertFiles(super.listFiles(filter));
  }

  /**
   * Converts the result of listFiles(FileFilter filter) into an array of LocalFile objects.
   */
  public LocalFile[] filterFiles(FileFilter filter) {
    return convertFiles(super.listFiles(filter));
  }

  /**
   * Gets the MimeType of this file.
   *
   * @return The mime type of the file or null if it is a directory
   */
  public String getMimeType() {
    if (mimeType != null) {
      return mimeType;
    } else if (isDirectory()) {
      return null;
    } else if (canRead()) {
      mimeType = FileUtils.getMimeType(this);
      return mimeType;
    }
    mimeType = com.jrummyapps.android.shell.tools.ShellTools.getMimeType(this);
    return mimeType;
  }

  /**
   * Gets the Encoding of this file.
   *
   * @return The encoding of the file or null if it is a directory
   */
  public String getEncoding() {
    if (encoding != null) {
      return encoding;
    } else if (isDirectory()) {
      return null;
    } else if (canRead()) {
      encoding = FileUtils.getEncoding(this);
      return encoding;
    }
    encoding = com.jrummyapps.android.shell.tools.ShellTools.getEncoding(this);
    return encoding;
  }

  public String getExtension() {
    int index = name.lastIndexOf(".");
    return index > 0 ? name.substring(index + 1) : "";
  }

  /**
   * Gets the FileType for this file
   */
  @Override
  public FileType getFileType() {
    if (fileType == null) {
      fileType = FileType.of(this);
    }
    return fileType;
  }

  /**
   * If FileInfo did not get cached then attempt to retrieve the FileInfo
   *
   * @return the FileInfo for this file or null if the read attempts failed or file doesn't exist
   */
  public FileInfo getFileInfo() {
    if (fileInfoLoaded) {
      return fileInfo;
    }
    if (fileInfo == null) {
      FilePermission permission = getPermission();
      if (fileInfoLoaded) return fileInfo;
      if (permission != null) {
        fileInfo = new FileInfo(absolutePath, permission);
      } else {
        fileInfo = ShellFiles.getFileInfo(absolutePath);
      }
    }
    fileInfoLoaded = true;
    return fileInfo;
  }

  public void setFileInfo(FileInfo fileInfo) {
    this.fileInfo = fileInfo;
  }

  /**
   * If FilePermission did not get cached then attempt to retrieve the FilePermission
   *
   * @return the FilePermission for this file or null if the read attempts failed or file doesn't exist
   */
  public FilePermission getPermission() {
    if (permissionLoaded) {
      return permission;
    }
    if (permission == null) {
      if (fileInfo == null) {
        try {
          permission = FilePermission.read(absolutePath);
        } catch (IOException ignored) {
          if (!fileInfoLoaded) {
            fileInfo = ShellFiles.getFileInfo(absolutePath);
            fileInfoLoaded = true;
            if (fileInfo != null) permission = fileInfo.getPermission();
          }
        }
      } else {
        permission = fileInfo.getPermission();
      }
    }
    permissionLoaded = true;
    return permission;
  }

  /**
   * @return the UID or -1 if the permissions could not be read
   */
  public int getUid() {
    FilePermission permission = getPermission();
    return permission != null ? permission.uid : -1;
  }

  /**
   * @return the owner name associated with the UID or null if the permissions could not be read
   */
  public String getOwner() {
    FilePermission permission = getPermission();
    return permission != null ? com.jrummyapps.android.io.permissions.AndroidIds.getName(permission.uid) : null;
  }

  /**
   * @return the size from the permissions or -1 if the permissions could not be read
   */
  public long getPermissionSize() {
    FilePermission permission = getPermission();
    return permission != null ? permission.size : -1;
  }

  /**
   * @return the permission String, built from the access checks if the permissions could not be read,
   * or null if the file doesn't exist
   */
  public String getPermissionString() {
    FilePermission permission = getPermission();
    if (permission != null) return permission.symbolicNotation;
    if (exists()) {
      return (canRead() ? 'r' : '-') + "" +
          (canWrite() ? 'w' : '-') +
          (canExecute() ? 'x' : '-');
    }
    return null;
  }

  /**
   * @return the type character of the file, or '-' if it could not be determined
   */
  public char getFileTypeChar() {
    FilePermission permission = getPermission();
    if (permission != null) {
      return permission.type;
    } else if (isDirectory()) {
      return 'd';
    } else if (isSymlink()) {
      return 'l';
    } else {
      FileInfo fileInfo = getFileInfo();
      return fileInfo != null ? fileInfo.type : '-';
    }
  }

  /**
   * @return the GID or -1 if the permissions could not be read
   */
  public int getGid() {
    FilePermission permission = getPermission();
    return permission != null ? permission.gid : -1;
  }

  /**
   * @return the group name associated with the GID or null if the permissions could not be read
   */
  public String getGroup() {
    FilePermission permission = getPermission();
    return permission != null ? com.jrummyapps.android.io.permissions.AndroidIds.getName(permission.gid) : null;
  }

  public String getExtensionMimeType() {
    return MimeTypes.fromExtension(getExtension(), null);
  }

  /**
   * Checks whether the file is a symlink.
   *
   * @return true if the file is a symlink
   */
  public boolean isSymlink() {
    if (symlink == null) {
      LocalFile parentFile = parentCopy();
      String path = parentFile == null ? absolutePath : new File(parentFile.getCanonicalPath(), name).getPath();
      symlink = !path.equals(getCanonicalPath());
    }
    return symlink;
  }

  /**
   * Resolves the canonical file
   *
   * @return the LocalFile representing the canonical file
   */
  public LocalFile getResolvedFile() {
    if (resolvedFile == null) {
      resolvedFile = resolveCanonical(this);
    }
    return resolvedFile;
  }

  /**
   * Checks whether the file resides on the internal storage
   *
   * @return true if the file is located on the internal storage
   */
  public boolean isInternalStorage() {
    if (internalStorage == null) {
      internalStorage = StorageUtils.isInternalStorage(this);
    }
    return internalStorage;
  }

  /**
   * Checks whether the file resides on external storage
   *
   * @return true if the file is located on the external storage
   */
  public boolean isExternalStorage() {
    if (externalStorage == null) {
      externalStorage = StorageUtils.isExternalStorage(this);
    }
    return externalStorage;
  }

  /**
   * Checks whether the file resides on removable storage
   *
   * @return true if the file is located on removable storage
   */
  public boolean isRemovableStorage() {
    if (removableStorage == null) {
      removableStorage = StorageUtils.isRemovableStorage(this);
    }
    return removableStorage;
  }

  /**
   * Checks whether the file resides on emulated storage
   *
   * @return true if the file is located on emulated storage
   */
  public boolean isEmulatedStorage() {
    if (emulatedStorage == null) {
      emulatedStorage = StorageUtils.isEmulatedStorage(this);
    }
    return emulatedStorage;
  }

  /**
   * Refreshes the cached information about the file
   */
  public void refresh() {
    fileInfo = null;
    fileInfoLoaded = false;
    permission = null;
    permissionLoaded = false;
    mimeType = null;
    encoding = null;
    fileCount = null;
    cachedLength = -1;
    cachedLastModified = -1;
    FilePermission permission = getPermission();
    if (permission != null) {
      fileInfo = new FileInfo(absolutePath, permission);
      cachedLength = fileInfo.size;
      cachedLastModified = fileInfo.lastModified;
      ownerName = null;
      groupName = null;
    }
  }

  private LocalFile[] convertFiles(final File[] files) {
    if (files == null) {
      return null;
    }
    final int len = files.length;
    LocalFile[] result = new LocalFile[len];
    for (int i = 0; i < len; i++) {
      result[i] = new LocalFile(files[i]);
    }
    return result;
  }

  @Override
  public String toString() {
    return absolutePath;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.absolutePath);
    dest.writeParcelable(this.fileInfo, flags);
    dest.writeParcelable(this.permission, flags);
    dest.writeString(this.canonicalPath);
    dest.writeString(this.ownerName);
    dest.writeString(this.groupName);
    dest.writeString(this.mimeType);
    dest.writeString(this.encoding);
    if (directory == null) {
      dest.writeByte((byte) 2);
    } else {
      dest.writeByte((byte) (directory ? 1 : 0));
    }
    if (symlink == null) {
      dest.writeByte((byte) 2);
    } else {
      dest.writeByte((byte) (symlink ? 1 : 0));
    }
    if (internalStorage == null) {
      dest.writeByte((byte) 2);
    } else {
      dest.writeByte((byte) (internalStorage ? 1 : 0));
    }
    if (emulatedStorage == null) {
      dest.writeByte((byte) 2);
    } else {
      dest.writeByte((byte) (emulatedStorage ? 1 : 0));
    }
    if (externalStorage == null) {
      dest.writeByte((byte) 2);
    } else {
      dest.writeByte((byte) (externalStorage ? 1 : 0));
    }
    if (removableStorage == null) {
      dest.writeByte((byte) 2);
    } else {
      dest.writeByte((byte) (removableStorage ? 1 : 0));
    }
    if (hidden == null) {
      dest.writeByte((byte) 2);
    } else {
      dest.writeByte((byte) (hidden ? 1 : 0));
    }
    dest.writeParcelable(this.fileCount, flags);
    dest.writeLong(this.cachedLength);
    dest.writeLong(this.cachedLastModified);
    dest.writeByte((byte) (this.fileInfoLoaded ? 1 : 0));
    dest.writeByte((byte) (this.permissionLoaded ? 1 : 0));
  }

  protected LocalFile(Parcel in) {
    this(in.readString());
    this.fileInfo = in.readParcelable(FileInfo.class.getClassLoader());
    this.permission = in.readParcelable(FilePermission.class.getClassLoader());
    this.canonicalPath = in.readString();
    this.ownerName = in.readString();
    this.groupName = in.readString();
    this.mimeType = in.readString();
    this.encoding = in.readString();
    byte tmpDirectory = in.readByte();
    this.directory = tmpDirectory == 2 ? null : tmpDirectory != 0;
    byte tmpSymlink = in.readByte();
    this.symlink = tmpSymlink == 2 ? null : tmpSymlink != 0;
    byte tmpInternalStorage = in.readByte();
    this.internalStorage = tmpInternalStorage == 2 ? null : tmpInternalStorage != 0;
    byte tmpEmulatedStorage = in.readByte();
    this.emulatedStorage = tmpEmulatedStorage == 2 ? null : tmpEmulatedStorage != 0;
    byte tmpExternalStorage = in.readByte();
    this.externalStorage = tmpExternalStorage == 2 ? null : tmpExternalStorage != 0;
    byte tmpRemovableStorage = in.readByte();
    this.removableStorage = tmpRemovableStorage == 2 ? null : tmpRemovableStorage != 0;
    byte tmpHidden = in.readByte();
    this.hidden = tmpHidden == 2 ? null : tmpHidden != 0;
    this.fileCount = in.readParcelable(FileCount.class.getClassLoader());
    this.cachedLength = in.readLong();
    this.cachedLastModified = in.readLong();
    this.fileInfoLoaded = in.readByte() != 0;
    this.permissionLoaded = in.readByte() != 0;
  }

  public static final Parcelable.Creator<LocalFile> CREATOR = new Parcelable.Creator<LocalFile>() {
    @Override
    public LocalFile createFromParcel(Parcel source) {
      return new LocalFile(source);
    }

    @Override
    public LocalFile[] newArray(int size) {
      return new LocalFile[size];
    }
  };
}

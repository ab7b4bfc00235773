package com.jrummyapps.android.io;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * Snapshot of one path's lstat result plus the mode in symbolic and octal form. Every field is
 * final, so equals and hashCode stay stable once built.
 */
public class FilePermissions implements Parcelable {

  /**
   * Absolute file path
   */
  public final String path;
  /**
   * Metadata for the file
   */
  public final StructStat stat;
  /**
   * File type character
   */
  public final char type;
  /**
   * Symbolic mode string, including the file type character
   */
  public final String mode;
  /**
   * Equivalent octal permission value
   */
  public final int modeValue;
  /**
   * Octal permission string
   */
  public final String octalMode;
  /**
   * Symbolic file permission string
   */
  public final String permissions;
  /**
   * inode number
   */
  public final long inode;
  /**
   * User id
   */
  public final int uid;
  /**
   * Get the FilePermissions for a path
   *
   * @param path file path
   * @return The FilePermissions for the path
   * @throws java.io.IOException if lstat fails or the mode could not be parsed
   */
  public static FilePermissions fromPath(String path) throws IOException {
    // lstat does not follow symlinks, so a link reports its own mode and owner. Any failure
    // returns null, which is turned into an IOException here.
    StructStat stat = StructStat.lstat(path);
    if (stat == null) {
      throw new IOException("lstat failed for '" + path + "'");
    }

    String mode = SuPaths.toSymbolicNotation(stat.mode);
    // One type character plus nine permission characters, e.g. "-rwxr-xr-x". The substring and
    // charAt below rely on exactly this length.
    if (mode == null || mode.length() != 10) {
      throw new IOException("Failed parsing st_mode. Expected 10 characters.");
    }

    String permissions = mode.substring(1);
    String octalMode = SuPaths.toOctalNotation(stat.mode);
    // Parsed in base 10, so "755" gives 755, not 493. The digits read like octal but the int value
    // is decimal.
    int modeValue = Integer.parseInt(octalMode);
    char type = mode.charAt(0);

    return new FilePermissions(path, stat, type, mode, modeValue, octalMode, permissions, stat.ino, stat.uid, stat.gid);
  }

  /**
   * Construct a new FilePermissions
   *
   * @param path        File path
   * @param stat        File stats
   * @param type        File type character
   * @param mode        Symbolic mode string, including the file type character
   * @param modeValue   Equivalent octal permission value
   * @param octalMode   Octal permission string
   * @param permissions Symbolic file permission string
   * @param inode       inode number
   * @param uid         User id
   * @param gid         Group id
   */
  public FilePermissions(String path, StructStat stat, char type, String mode, int modeValue, String octalMode,
                         String permissions, long inode, int uid, int gid) {
    this.path = path;
    this.stat = stat;
    this.type = type;
    this.mode = mode;
    this.modeValue = modeValue;
    this.octalMode = octalMode;
    this.permissions = permissions;
    this.inode = inode;
    this.uid = uid;
    this.gid = gid;
  }
  /**
   * Group id
   */
  public final int gid;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FilePermissions that = (FilePermissions) o;

    if (type != that.type) return false;
    if (modeValue != that.modeValue) return false;
    if (inode != that.inode) return false;
    if (uid != that.uid) return false;
    if (gid != that.gid) return false;
    // equals compares every field. hashCode must use the same set, or equal objects could hash
    // differently.
    if (path != null ? !path.equals(that.path) : that.path != null) return false;
    if (stat != null ? !stat.equals(that.stat) : that.stat != null) return false;
    if (mode != null ? !mode.equals(that.mode) : that.mode != null) return false;
    if (octalMode != null ? !octalMode.equals(that.octalMode) : that.octalMode != null) return false;
    return permissions != null ? permissions.equals(that.permissions) : that.permissions == null;

  }

  @Override
  public int hashCode() {
    int result = path != null ? path.hashCode() : 0;
    result = 31 * result + (stat != null ? stat.hashCode() : 0);
    result = 31 * result + (int) type;
    result = 31 * result + (mode != null ? mode.hashCode() : 0);
    result = 31 * result + modeValue;
    result = 31 * result + (octalMode != null ? octalMode.hashCode() : 0);
    result = 31 * result + (permissions != null ? permissions.hashCode() : 0);
    // Folds the 64-bit inode into 32 bits the same way Long.hashCode does.
    result = 31 * result + (int) (inode ^ (inode >>> 32));
    result = 31 * result + uid;
    result = 31 * result + gid;
    return result;
  }

  @Override
  public String toString() {
    // Only the octal string is shown, e.g. "755".
    return octalMode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order here must match the Parcel constructor exactly. The type char is written as a
    // one-character string.
    dest.writeParcelable(stat, 0);
    dest.writeString(mode);
    dest.writeString(path);
    dest.writeString(permissions);
    dest.writeString(octalMode);
    dest.writeString(type + "");
    dest.writeInt(uid);
    dest.writeInt(gid);
    dest.writeLong(inode);
    dest.writeInt(modeValue);
  }

  /**
   * Reads in the same order writeToParcel writes; any reordering shifts every later field.
   */
  protected FilePermissions(Parcel in) {
    stat = in.readParcelable(StructStat.class.getClassLoader());
    mode = in.readString();
    path = in.readString();
    permissions = in.readString();
    octalMode = in.readString();
    // The type was written as a one-character string, so its first char is the original value.
    type = in.readString().charAt(0);
    uid = in.readInt();
    gid = in.readInt();
    inode = in.readLong();
    modeValue = in.readInt();
  }

  public static final Parcelable.Creator<FilePermissions> CREATOR = new Parcelable.Creator<FilePermissions>() {
    public FilePermissions createFromParcel(Parcel source) {return new FilePermissions(source);}

    public FilePermissions[] newArray(int size) {return new FilePermissions[size];}
  };
}

/*
 * Reads a path's stat metadata into an immutable Parcelable value. On Lollipop and later, lstat
 * uses the platform Os.lstat. On earlier versions it uses OsCompat and copies that result's st_*
 * fields through reflection, and any failure on either path gives null instead of an exception.
 * Three constructors fill the same thirteen fields from the platform struct, from a reflected
 * object or from a Parcel. The Parcel constructor depends on writeToParcel's exact field order,
 * and equals and hashCode both cover all thirteen fields.
 */
package com.jrummyapps.android.io;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.system.Os;

import com.jrummyapps.android.compat.OsCompat;

import java.lang.reflect.Field;
import java.util.Arrays;

public class StructStat implements Parcelable {

  /**
   * ID of device containing file
   */
  public final long dev;
  /**
   * Inode Number
   */
  public final long ino;
  /**
   * File type and mode
   */
  public final int mode;
  /**
   * Number of hard links pointing to this node
   */
  public final long nlink;
  /**
   * Owner’s UID
   */
  public final int uid;
  /**
   * Owner’s GID
   */
  public final int gid;
  /**
   * Device ID for special files
   */
  public final long rdev;
  /**
   * Total file size
   */
  public final long size;
  /**
   * Time of Last File Access
   */
  public final long atime;
  /**
   * Time of Last File Modification
   */
  public final long mtime;
  /**
   * Time of Last Change
   */
  public final long ctime;
  /**
   * Optimal block size for I/O
   */
  public final long blksize;
  /**
   * Number of blocks allocated
   */
  public final long blocks;

  /**
   * Never throws: any exception from the stat call or the copy, including the RuntimeException
   * raised by the reflection helpers, becomes null, which FilePermissions.fromPath turns into an
   * IOException.
   */
  public static StructStat lstat(String path) {
    // API 21 and above call the platform API directly; older versions fall through to the
    // reflective route below.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      try {
        android.system.StructStat struct = Os.lstat(path);
        return new StructStat(struct);
      } catch (Exception e) {
        return null;
      }
    }

    // The compat result is untyped, so its fields are copied by name; a null result also yields
    // null.
    try {
      Object struct = OsCompat.lstat(path);
      return struct != null ? new StructStat(struct) : null;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Looks up a public long field by name; Field.getLong also accepts narrower integral fields by
   * widening, and any lookup or access failure is rethrown unchecked.
   */
  private static long getLongField(Class cls, String fieldName, Object instance) {
    try {
      Field field = cls.getField(fieldName);
      if (!field.isAccessible()) field.setAccessible(true);
      return field.getLong(instance);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Unlike getLongField, getInt will not narrow a long field, so naming a long field here throws.
   */
  private static int getIntField(Class cls, String fieldName, Object instance) {
    try {
      Field field = cls.getField(fieldName);
      if (!field.isAccessible()) field.setAccessible(true);
      return field.getInt(instance);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The annotation only silences the API-level lint check; lstat calls this constructor only after
   * confirming SDK_INT is at least LOLLIPOP.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected StructStat(android.system.StructStat struct) {
    dev = struct.st_dev;
    ino = struct.st_ino;
    mode = struct.st_mode;
    nlink = struct.st_nlink;
    uid = struct.st_uid;
    gid = struct.st_gid;
    rdev = struct.st_rdev;
    size = struct.st_size;
    atime = struct.st_atime;
    mtime = struct.st_mtime;
    ctime = struct.st_ctime;
    blksize = struct.st_blksize;
    blocks = struct.st_blocks;
  }

  /**
   * Reads the st_* fields of a stat structure through reflection.
   */
  protected StructStat(Object instance) {
    // getField sees only public fields, inherited ones included, so the st_* names must be public
    // on the compat object.
    Class cls = instance.getClass();
    this.dev = getLongField(cls, "st_dev", instance);
    this.ino = getLongField(cls, "st_ino", instance);
    this.mode = getIntField(cls, "st_mode", instance);
    this.nlink = getLongField(cls, "st_nlink", instance);
    this.uid = getIntField(cls, "st_uid", instance);
    this.gid = getIntField(cls, "st_gid", instance);
    this.rdev = getLongField(cls, "st_rdev", instance);
    this.size = getLongField(cls, "st_size", instance);
    this.atime = getLongField(cls, "st_atime", instance);
    this.mtime = getLongField(cls, "st_mtime", instance);
    this.ctime = getLongField(cls, "st_ctime", instance);
    this.blksize = getLongField(cls, "st_blksize", instance);
    this.blocks = getLongField(cls, "st_blocks", instance);
  }

  /**
   * Reads in exactly the order and types writeToParcel writes; changing one side alone shifts
   * every later value.
   */
  protected StructStat(Parcel in) {
    dev = in.readLong();
    ino = in.readLong();
    mode = in.readInt();
    nlink = in.readLong();
    uid = in.readInt();
    gid = in.readInt();
    rdev = in.readLong();
    size = in.readLong();
    atime = in.readLong();
    mtime = in.readLong();
    ctime = in.readLong();
    blksize = in.readLong();
    blocks = in.readLong();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    StructStat that = (StructStat) o;
    return dev == that.dev && ino == that.ino && mode == that.mode && nlink == that.nlink && uid == that.uid
        && gid == that.gid && rdev == that.rdev && size == that.size && atime == that.atime
        && mtime == that.mtime && ctime == that.ctime && blksize == that.blksize && blocks == that.blocks;
  }

  @Override
  public int hashCode() {
    // The int fields widen into the long array so all thirteen values feed one hash, matching the
    // thirteen fields compared in equals.
    return Arrays.hashCode(new long[]{dev, ino, mode, nlink, uid, gid, rdev, size, atime, mtime, ctime, blksize, blocks});
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * This order is the wire format read back by the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(dev);
    dest.writeLong(ino);
    dest.writeInt(mode);
    dest.writeLong(nlink);
    dest.writeInt(uid);
    dest.writeInt(gid);
    dest.writeLong(rdev);
    dest.writeLong(size);
    dest.writeLong(atime);
    dest.writeLong(mtime);
    dest.writeLong(ctime);
    dest.writeLong(blksize);
    dest.writeLong(blocks);
  }

  /**
   * Used by Parcel.readParcelable, for example when FilePermissions is read back from a Parcel.
   */
  public static final Creator<StructStat> CREATOR = new Creator<StructStat>() {
    public StructStat createFromParcel(Parcel source) {return new StructStat(source);}

    public StructStat[] newArray(int size) {return new StructStat[size];}
  };
}

/*
 * Holds the fields of one parsed ls output line as an immutable Parcelable. A parser fills an
 * LsEntryBuilder through its chaining setters and then calls build, which copies the builder's
 * values into the entry. Fields that were never set stay null, 0, false or the zero char. getUid
 * and getGid turn the owner and group text into numeric ids.
 */
package com.jrummyapps.android.roottools.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class LsEntry implements Parcelable {
  public static final Creator<LsEntry> CREATOR = new Creator<LsEntry>() {
    @Override
    public LsEntry createFromParcel(Parcel in) {
      return new LsEntry(in);
    }

    @Override
    public LsEntry[] newArray(int size) {
      return new LsEntry[size];
    }
  };

  public final String path;
  public final boolean directory;
  public final boolean symlink;
  public final String name;
  public final String linkTarget;
  public final String owner;
  public final String group;
  public final long size;
  public final long modifiedTime;
  public final String permissions;
  public final long inode;
  public final int linkCount;
  /**
   * The first character of the permission string, for example 'd' or 'l'.
   */
  public final char type;

  /**
   * The field order here must match writeToParcel exactly, because Parcel values carry no names.
   */
  LsEntry(Parcel in) {
    path = in.readString();
    permissions = in.readString();
    name = in.readString();
    linkTarget = in.readString();
    owner = in.readString();
    group = in.readString();
    size = in.readLong();
    modifiedTime = in.readLong();
    inode = in.readLong();
    linkCount = in.readInt();
    directory = in.readByte() != 0;
    symlink = in.readByte() != 0;
    type = (char) in.readInt();
  }

  LsEntry(LsEntryBuilder builder) {
    path = builder.path;
    permissions = builder.permissions;
    name = builder.name;
    linkTarget = builder.linkTarget;
    owner = builder.owner;
    group = builder.group;
    size = builder.size;
    modifiedTime = builder.modifiedTime;
    inode = builder.inode;
    linkCount = builder.linkCount;
    directory = builder.directory;
    symlink = builder.symlink;
    type = builder.type;
  }

  public static LsEntryBuilder newBuilder() {
    return new LsEntryBuilder();
  }

  /**
   * @return The gid for this entry.
   */
  public int getGid() {
    // A numeric group such as "1000" is returned directly; a name is looked up through
    // Process.getGidForName, and an unknown name (-1) falls back to 0.
    try {
      return Integer.parseInt(group);
    } catch (NumberFormatException e) {
      int gid = android.os.Process.getGidForName(group);
      return gid == -1 ? 0 : gid;
    }
  }

  /**
   * @return The uid for this entry.
   */
  public int getUid() {
    // Follows the same rules as getGid: "0" parses to 0, a name is resolved through getUidForName,
    // and an unresolvable name gives 0.
    try {
      return Integer.parseInt(owner);
    } catch (NumberFormatException e) {
      int uid = android.os.Process.getUidForName(owner);
      return uid == -1 ? 0 : uid;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    // Returns just the path, so a list of entries prints as its paths.
    return path;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(path);
    dest.writeString(permissions);
    dest.writeString(name);
    dest.writeString(linkTarget);
    dest.writeString(owner);
    dest.writeString(group);
    dest.writeLong(size);
    dest.writeLong(modifiedTime);
    dest.writeLong(inode);
    dest.writeInt(linkCount);
    dest.writeByte(directory ? (byte) 1 : (byte) 0);
    dest.writeByte(symlink ? (byte) 1 : (byte) 0);
    // The char is widened to an int for the parcel, and the Parcel constructor narrows it back.
    dest.writeInt(type);
  }

  /**
   * The package-private constructor means instances come from newBuilder. A builder can be reused
   * after build, because build copies its current values into the new entry.
   */
  public static final class LsEntryBuilder {
    String path;
    boolean directory;
    boolean symlink;
    String permissions;
    char type;
    String name;
    String linkTarget;
    String owner;
    String group;
    long size;
    long modifiedTime;
    long inode;
    int linkCount;

    LsEntryBuilder() {
    }

    public LsEntry build() {
      return new LsEntry(this);
    }

    public LsEntryBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public LsEntryBuilder setGroup(String group) {
      this.group = group;
      return this;
    }

    public LsEntryBuilder setInode(long inode) {
      this.inode = inode;
      return this;
    }

    public LsEntryBuilder setDirectory(boolean directory) {
      this.directory = directory;
      return this;
    }

    public LsEntryBuilder setSymlink(boolean symlink) {
      this.symlink = symlink;
      return this;
    }

    public LsEntryBuilder setModifiedTime(long modifiedTime) {
      this.modifiedTime = modifiedTime;
      return this;
    }

    public LsEntryBuilder setLinkCount(int linkCount) {
      this.linkCount = linkCount;
      return this;
    }

    public LsEntryBuilder setPath(String path) {
      this.path = path;
      return this;
    }

    public LsEntryBuilder setPermissions(String permissions) {
      this.permissions = permissions;
      return this;
    }

    public LsEntryBuilder setSize(long size) {
      this.size = size;
      return this;
    }

    public LsEntryBuilder setLinkTarget(String linkTarget) {
      this.linkTarget = linkTarget;
      return this;
    }

    public LsEntryBuilder setOwner(String owner) {
      this.owner = owner;
      return this;
    }

    public LsEntryBuilder setType(char type) {
      this.type = type;
      return this;
    }
  }
}

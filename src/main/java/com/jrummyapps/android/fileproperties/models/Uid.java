/*
 * Pairs a numeric user ID with a name and an optional Uri, which the two-argument constructor
 * leaves null, and is parcelable so it can be passed between components.
 */
package com.jrummyapps.android.fileproperties.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Uid implements Parcelable {

  /** The user ID */
  public final int uid;

  /** The name */
  public final String name;

  /** The Uri */
  public final Uri uri;

  public Uid(int uid, String name) {
    this(uid, name, null);
  }

  public Uid(int uid, String name, Uri uri) {
    this.uid = uid;
    this.name = name;
    this.uri = uri;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The name is written before the ID, the reverse of the constructor order, so the Parcel
    // constructor must read name, uid, uri in exactly this order.
    dest.writeString(this.name);
    dest.writeInt(this.uid);
    dest.writeParcelable(this.uri, 0);
  }

  protected Uid(Parcel in) {
    this.name = in.readString();
    this.uid = in.readInt();
    this.uri = in.readParcelable(Uri.class.getClassLoader());
  }

  public static final Creator<Uid> CREATOR = new Creator<Uid>() {
    public Uid createFromParcel(Parcel source) {
      return new Uid(source);
    }

    public Uid[] newArray(int size) {
      return new Uid[size];
    }
  };
}

/*
 * Wraps an Android PermissionInfo together with its label and description. Both are resolved once
 * through a PackageManager when the object is built, so it holds plain strings and can be sent
 * through a Parcel without a PackageManager on the receiving side.
 */
package com.jrummyapps.android.fileproperties.models;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class AppPermission implements Parcelable {

  public final PermissionInfo permissionInfo;
  public final String description;
  public final String label;

  public AppPermission(PermissionInfo permissionInfo, PackageManager packageManager) {
    this.permissionInfo = permissionInfo;
    // The label is turned into a String here, so later reads never go back to the PackageManager.
    this.label = permissionInfo.loadLabel(packageManager).toString();
    // not every permission declares a description
    CharSequence loadedDescription = permissionInfo.loadDescription(packageManager);
    this.description = loadedDescription != null ? loadedDescription.toString() : null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Fields are written as permission info, label, description, and the Parcel constructor must
    // read them back in exactly this order.
    dest.writeParcelable(this.permissionInfo, 0);
    dest.writeString(this.label);
    dest.writeString(this.description);
  }

  protected AppPermission(Parcel in) {
    this.permissionInfo = (PermissionInfo) in.readParcelable(PermissionInfo.class.getClassLoader());
    this.label = in.readString();
    this.description = in.readString();
  }

  public static final Creator<AppPermission> CREATOR = new Creator<AppPermission>() {
    public AppPermission createFromParcel(Parcel source) {
      return new AppPermission(source);
    }

    public AppPermission[] newArray(int size) {
      return new AppPermission[size];
    }
  };
}

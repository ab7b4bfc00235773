/*
 * Holds one labelled row of file details, made of a label, a value and a detail text, and is
 * parcelable so lists of rows can travel with the tasks that build them. The string-resource
 * constructors resolve their ids through the application context and then delegate to the string
 * constructors, so the application must already be available.
 */
package com.jrummyapps.android.fileproperties.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import app.core2.AppContext;

public class FileMeta implements Parcelable {

  public final String detail;
  public final String value;
  /**
   * label is the only non-final field, so it can be replaced after construction.
   */
  public String label;

  public FileMeta(@StringRes int label, String value) {
    this(AppContext.getApplication().getString(label), value);
  }

  public FileMeta(String label, @StringRes int detail, String value) {
    this(label, AppContext.getApplication().getString(detail), value);
  }

  public FileMeta(String label, String value) {
    this.label = label;
    // The pages show value as a row's title and detail as its text, so the two-argument forms
    // (title, text) keep the label in value and the text in detail.
    this.value = label;
    this.detail = value;
  }

  /**
   * The three-argument form stores each argument in its same-named field, unlike the two-argument
   * form.
   */
  public FileMeta(String label, String detail, String value) {
    this.label = label;
    this.detail = detail;
    this.value = value;
  }

  protected FileMeta(Parcel in) {
    this.label = in.readString();
    this.detail = in.readString();
    this.value = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written as label, detail, value, and the Parcel constructor reads them in this same order.
    dest.writeString(this.label);
    dest.writeString(this.detail);
    dest.writeString(this.value);
  }

  public static final Creator<FileMeta> CREATOR = new Creator<FileMeta>() {
    public FileMeta createFromParcel(Parcel source) {
      return new FileMeta(source);
    }

    public FileMeta[] newArray(int size) {
      return new FileMeta[size];
    }
  };
}

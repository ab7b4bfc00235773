package com.jrummyapps.android.legal.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.base.StringResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSourceLibrary implements Parcelable {

  public final String licenseUrl;
  public final String authors;
  public final String projectName;
  public final String url;
  public final String license;
  public final int year;

  public String avatar;

  /**
   * Reads the whole raw resource into memory in 4096-byte chunks and decodes it with the platform
   * default charset. Each array element then becomes an entry. A read failure or malformed JSON is
   * rethrown unchecked, so callers get either the full sorted list or an exception.
   */
  public static List<OpenSourceLibrary> loadAll(Context context, int R_raw_file) {
    List<OpenSourceLibrary> dependencies = new ArrayList<>();

    try {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      InputStream inputStream = context.getResources().openRawResource(R_raw_file);
      byte[] buffer = new byte[4096];
      int readBytes;
      while ((readBytes = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, readBytes);
      }
      inputStream.close();
      outputStream.close();

      JSONArray jsonLibs = new JSONArray(outputStream.toString());
      for (int ndx = 0, count = jsonLibs.length(); ndx < count; ++ndx) {
        JSONObject jsonLib = jsonLibs.getJSONObject(ndx);
        OpenSourceLibrary dependency = new OpenSourceLibrary(jsonLib);
        dependencies.add(dependency);
      }

    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }

    Collections.sort(dependencies, new OpenSourceLibraryComparator());
    return dependencies;
  }

  /**
   * Every key except avatar is required, and a missing one throws JSONException, which loadAll
   * turns into a RuntimeException. An absent avatar becomes an empty string.
   */
  private OpenSourceLibrary(final JSONObject jsonLib) throws JSONException {
    licenseUrl = jsonLib.getString("license_url");
    projectName = jsonLib.getString("project");
    license = jsonLib.getString("license");
    authors = jsonLib.getString("authors");
    url = jsonLib.getString("url");
    year = jsonLib.getInt("year");
    avatar = jsonLib.optString("avatar");
  }

  /**
   * Fields are read in exactly the order writeToParcel writes them; changing one side alone would
   * mix up the strings.
   */
  private OpenSourceLibrary(Parcel in) {
    projectName = in.readString();
    url = in.readString();
    licenseUrl = in.readString();
    authors = in.readString();
    license = in.readString();
    year = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * A year earlier than the current one gives "year - currentYear". The current year or any later
   * year yields only the current year.
   */
  public String getYearRange() {
    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    return year < currentYear ? Integer.toString(year) + " - " + Integer.toString(currentYear)
        : Integer.toString(currentYear);
  }

  public String getCopyright(Context context) {
    return context.getString(StringResources.copyright) + " \u00A9 " + getYearRange() + " " + authors + "\n" + license;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(projectName);
    dest.writeString(url);
    dest.writeString(licenseUrl);
    dest.writeString(authors);
    dest.writeString(license);
    dest.writeInt(year);
  }

  public static final Creator CREATOR = new OpenSourceLibraryCreator();
}

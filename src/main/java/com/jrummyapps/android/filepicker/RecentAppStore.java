/*
 * Remembers, per file type, which activity last opened or shared a file and which was chosen as
 * default, storing each as a package:class string in a Preferences store. Keys come from getKey,
 * and the getters parse the string back into a ComponentName.
 */
package com.jrummyapps.android.filepicker;

import android.content.ComponentName;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core2.AppContext;
import app.prefs.Preferences;
import app.util.MimeTypes;

import java.io.File;

public class RecentAppStore {

  /**
   * Created eagerly when the class loads, so the application context must already be available
   * then.
   */
  private static final RecentAppStore instance = new RecentAppStore();

  public static RecentAppStore getInstance() {
    return instance;
  }

  private final Preferences cache;

  private RecentAppStore() {
    cache = new Preferences.Builder<>(AppContext.getApplication()).build();
  }

  /**
   * The key is the file's MIME type, or its absolute path when no type is found, so files of one
   * type share their remembered apps.
   */
  public String getKey(@NonNull File file) {
    String mime = MimeTypes.getInstance().getMimeType(file);
    if (TextUtils.isEmpty(mime)) {
      mime = file.getAbsolutePath();
    }
    return mime;
  }

  @Nullable
  public ComponentName getLastOpened(@NonNull File file) {
    // Example: an image/png file reads last_opened_with:image/png, and a stored value
    // pkg:pkg.Viewer splits into package pkg and class pkg.Viewer. Missing or colon-free values
    // give null.
    String pref = String.format("last_opened_with:%s", getKey(file));
    String stored = cache.getString(pref);
    if (!TextUtils.isEmpty(stored) && stored.contains(":")) {
      String[] pcs = stored.split(":");
      return new ComponentName(pcs[0], pcs[1]);
    } else {
      return null;
    }
  }

  @Nullable
  public ComponentName getLastShared(@NonNull File file) {
    // Same format as getLastOpened, under the last_shared_using: prefix.
    String pref = String.format("last_shared_using:%s", getKey(file));
    String stored = cache.getString(pref);
    if (!TextUtils.isEmpty(stored) && stored.contains(":")) {
      String[] pcs = stored.split(":");
      return new ComponentName(pcs[0], pcs[1]);
    } else {
      return null;
    }
  }

  public void setDefault(@NonNull File file, @NonNull ComponentName component) {
    // Stored under the bare key, apart from the prefixed last-opened and last-shared entries.
    cache.putString(getKey(file), component.getPackageName() + ":" + component.getClassName());
  }

  public void setLastOpened(@NonNull File file, @NonNull ComponentName component) {
    String pref = String.format("last_opened_with:%s", getKey(file));
    cache.putString(pref, component.getPackageName() + ":" + component.getClassName());
  }

  public void setLastShared(@NonNull File file, @NonNull ComponentName component) {
    String pref = String.format("last_shared_using:%s", getKey(file));
    cache.putString(pref, component.getPackageName() + ":" + component.getClassName());
  }
}

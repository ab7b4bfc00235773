package com.jrummyapps.android.files;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.Log2;

import java.io.File;
import java.io.IOException;

/**
 * Reads a file from an intent's extras or data.
 */
public class IntentFiles {

  /**
   * Try to get the file from the intent.
   *
   * @param intent the intent used to start the activity.
   * @return the file from the intent or null if it does not exist.
   */
  public static LocalFile fromIntent(@NonNull Intent intent) {
    // The FILE extra is preferred. PATH is used only when no FILE extra is present.
    String key = "com.jrummyapps.FILE";
    if (!intent.hasExtra("com.jrummyapps.FILE")) {
      key = "com.jrummyapps.PATH";
    }
    return fromIntentKey(intent, key);
  }

  /**
   * Try to get the file from the intent based on the given key.
   *
   * @param intent the intent used to start the activity.
   * @param key    the key used to obtain the file object.
   * @return the file from the intent or null if it does not exist.
   */
  public static LocalFile fromIntentKey(@NonNull Intent intent, @Nullable String key) {
    Bundle extras = intent.getExtras();

    // A LocalFile extra is returned unchanged, a File is wrapped, and a String is taken as a path.
    // Any other type falls through to the intent data.
    if (extras != null && extras.containsKey(key)) {
      Object extra = extras.get(key);

      if (extra instanceof LocalFile) {
        return  (LocalFile) extra;
      }

      if (extra instanceof File) {
        return new LocalFile((File) extra);
      }

      if (extra instanceof String) {
        return new LocalFile((String) extra);
      }
    }

    // The data URI is tried only when the extras gave no file. Resolution failures are logged and
    // end in null.
    try {
      Uri uri = intent.getData();
      if (uri != null) {
        File file = UriFileResolver.getFile(uri);
        if (file != null) {
          return new LocalFile(file);
        }
      }
    } catch (IOException e) {
      Log2.e(e);
    }

    return null;
  }
}

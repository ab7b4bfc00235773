package com.jrummyapps.android.os;

import java.util.Locale;

/**
 * Names of Android's API levels.
 */
public class AndroidVersion {

  /** Release number of API levels 1, 2, 3, ... */
  private static final String[] RELEASES = {
      "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2", "2.3", "2.3.3", "3.0", "3.1", "3.2",
      "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W", "5.0", "5.1", "6.0", "7.0", "7.1", "8.0",
      "8.1", "9", "10", "11", "12", "12L", "13", "14", "15"};

  /** For example "Android 14 (API 34)"; "API 40" for a level this list doesn't know. */
  public static String getVersionName(int apiLevel) {
    if (apiLevel >= 1 && apiLevel <= RELEASES.length) {
      return String.format(Locale.ENGLISH, "Android %s (API %d)", RELEASES[apiLevel - 1], apiLevel);
    }
    return String.format(Locale.ENGLISH, "API %d", apiLevel);
  }
}

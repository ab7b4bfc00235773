/*
 * Maps the directory picker's string names onto the app's R.string values. The home button's label
 * is the picker_storage string.
 */
package com.jrummyapps.android.directorypicker;

import com.valdaza.busybox.installer.R;

/**
 * Strings of the directory picker.
 */
final class Strings {
  static final int home_button_label = R.string.picker_storage;
  static final int new_folder = R.string.picker_new_folder;
  static final int folder_name = R.string.picker_folder_name;

  private Strings() {}
}

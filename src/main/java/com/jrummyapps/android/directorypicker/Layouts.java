/*
 * Maps the directory picker's layout names onto the app's R.layout values, as constants only.
 */
package com.jrummyapps.android.directorypicker;

import com.valdaza.busybox.installer.R;

/**
 * Layouts of the directory picker.
 */
final class Layouts {
  static final int directory_picker_sheet = R.layout.directory_picker_sheet;
  static final int directory_item = R.layout.directory_item;

  private Layouts() {}
}

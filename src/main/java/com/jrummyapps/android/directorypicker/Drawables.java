package com.jrummyapps.android.directorypicker;

import com.valdaza.busybox.installer.R;

/**
 * Drawables of the directory picker.
 */
final class Drawables {
  static final int directory_placeholder = R.drawable.ic_file_folder;

  private Drawables() {}
}

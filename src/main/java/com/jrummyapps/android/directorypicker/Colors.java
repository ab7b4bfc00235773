package com.jrummyapps.android.directorypicker;

import com.valdaza.busybox.installer.R;

/**
 * Colours of the directory picker.
 */
final class Colors {
  static final int divider = R.color.radiant_divider;

  private Colors() {}
}

package com.jrummyapps.android.filepicker;

import com.valdaza.busybox.installer.R;

/**
 * Window themes of the open-with sheet.
 */
final class FilePickerStyles {

  static final int STYLE_LIGHT = R.style.SlidingSheet_Light;
  static final int STYLE_DARK = R.style.SlidingSheet_Dark;

  private FilePickerStyles() {}
}

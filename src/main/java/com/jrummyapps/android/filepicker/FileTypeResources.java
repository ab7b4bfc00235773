/*
 * Maps the "open as" dialog's title and its type entries onto R.string values. Despite their ICON_
 * prefix, these constants are string ids, not drawables.
 */
package com.jrummyapps.android.filepicker;

import com.valdaza.busybox.installer.R;

/**
 * Titles of the "open as" dialog and of its types.
 */
final class FileTypeResources {

  static final int TITLE = R.string.open_as;
  static final int ICON_IMAGE = R.string.open_as_image;
  static final int ICON_AUDIO = R.string.open_as_audio;
  static final int ICON_VIDEO = R.string.open_as_video;
  static final int ICON_TEXT = R.string.open_as_text;
  static final int ICON_ZIP = R.string.open_as_archive;
  static final int ICON_UNKNOWN = R.string.open_as_other;

  private FileTypeResources() {}
}

/*
 * Gathers the string resource identifiers the file picker code uses under one set of names. The
 * first two are fixed integer literals. The rest alias entries of the installer app's generated
 * R.string class, so they always match that class's current values. Together they cover the picker
 * title and action, the open and share wording, and hints for open-as, beam and properties.
 */
package com.jrummyapps.android.filepicker;

public final class FilePickerStrings {

  public static final int STRING_PICKER_TITLE = 2131886396;
  public static final int STRING_PICKER_ACTION = 2131886408;
  public static final int STRING_OPEN_WITH = com.valdaza.busybox.installer.R.string.open_with;
  public static final int STRING_SHARE_WITH = com.valdaza.busybox.installer.R.string.share_with;
  public static final int STRING_SHARE = com.valdaza.busybox.installer.R.string.share;
  public static final int STRING_ALWAYS = com.valdaza.busybox.installer.R.string.always;
  public static final int STRING_SUGGESTED_SECTION = com.valdaza.busybox.installer.R.string.use_a_different_app;
  public static final int STRING_OPEN_AS_HINT = com.valdaza.busybox.installer.R.string.open_as;
  public static final int STRING_BEAM_HINT = com.valdaza.busybox.installer.R.string.beam_hint;
  public static final int STRING_PROPERTIES_HINT = com.valdaza.busybox.installer.R.string.properties;
  public static final int STRING_PROPERTIES_UNAVAILABLE = com.valdaza.busybox.installer.R.string.properties_unavailable;
}

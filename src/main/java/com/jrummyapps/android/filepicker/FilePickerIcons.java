/*
 * Holds fixed integer constants for icons, named for the open, share, edit and chooser actions.
 */
package com.jrummyapps.android.filepicker;

public final class FilePickerIcons {

  public static final int ICON_OPEN = 2131231015;
  public static final int ICON_SHARE = 2131231017;
  public static final int ICON_EDIT = 2131231018;
  public static final int ICON_CHOOSER = 2131231026;
}

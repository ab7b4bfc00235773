/*
 * Holds fixed integer layout constants; OpenWithDialog inflates LAYOUT_CHOOSER_ITEM for each of
 * its list rows.
 */
package com.jrummyapps.android.filepicker;

public final class FilePickerLayouts {

  public static final int LAYOUT_CHOOSER_ITEM = 2131492939;
  public static final int LAYOUT_FILE_PICKER = 2131492967;
  public static final int LAYOUT_PICKER_LIST = 2131492968;
}

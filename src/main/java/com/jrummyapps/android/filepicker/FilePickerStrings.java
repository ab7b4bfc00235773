package com.jrummyapps.android.filepicker;

public final class FilePickerStrings {

  /**
   * Compile-time int constants, copied into every class that reads them.
   */
  public static final int STRING_PICKER_TITLE = 2131886396;
  public static final int STRING_PICKER_ACTION = 2131886408;
}

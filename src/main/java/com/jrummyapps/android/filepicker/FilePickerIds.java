/*
 * Maps the open-with sheet's view names, with an ID_ prefix, onto the app's R.id values. The class
 * holds constants only and can't be instantiated.
 */
package com.jrummyapps.android.filepicker;

import com.valdaza.busybox.installer.R;

/**
 * View ids of the open-with sheet's layouts.
 */
final class FilePickerIds {

  static final int ID_TITLE = R.id.title;
  static final int ID_ICON = R.id.icon;
  static final int ID_ACTION_BUTTON = R.id.action_button;
  static final int ID_PROPERTIES_BUTTON = R.id.properties_button;
  static final int ID_TOGGLE_BUTTON = R.id.toggle_button;
  static final int ID_EMPTY_VIEW = R.id.empty_view;
  /**
   * This holds the same R.id value as the directory picker's Ids.cancel_button.
   */
  static final int ID_CANCEL_BUTTON = R.id.cancel_button;
  static final int ID_CONFIRM_BUTTON = R.id.confirm_button;
  static final int ID_SECTION_TEXT = R.id.section_text;

  private FilePickerIds() {}
}

/*
 * Maps the directory picker's view names onto the app's R.id values. The class holds only
 * constants, and its private constructor keeps it from being instantiated.
 */
package com.jrummyapps.android.directorypicker;

import com.valdaza.busybox.installer.R;

/**
 * View ids of the directory picker's layouts.
 */
final class Ids {
  static final int text = R.id.text;
  static final int icon = R.id.icon;
  static final int home_button = R.id.home_button;
  static final int new_folder_button = R.id.new_folder_button;
  static final int cancel_button = R.id.cancel_button;
  static final int select_button = R.id.select_button;
  static final int touch_outside = R.id.touch_outside;
  static final int panel = R.id.panel;
  static final int sliding_layout = R.id.sliding_layout;

  private Ids() {}
}

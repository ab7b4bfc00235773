/*
 * Frame layout that hands its list view the stored adapter each time it is attached to a window;
 * neither field is assigned in this class, and the adapter type is an empty abstract base.
 */
package com.jrummyapps.android.filepicker;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.jrummyapps.android.widget.jazzylistview.JazzyListView;

@SuppressLint("ViewConstructor")
public class FilePickerSheetView extends FrameLayout {

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    listView.setAdapter(adapter);
  }

  JazzyListView listView;
  EmptySheetAdapter adapter;

  abstract static class EmptySheetAdapter extends BaseAdapter {

  }

  protected FilePickerSheetView() {
    super(null);
  }
}

/*
 * Declares a ListView with only the two-argument constructor that layout inflation calls, so the
 * list can be placed in XML.
 */
package com.jrummyapps.android.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the picker sheets.
 */
public class JazzyListView extends ListView {

  public JazzyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}

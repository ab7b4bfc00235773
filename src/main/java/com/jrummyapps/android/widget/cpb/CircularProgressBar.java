package com.jrummyapps.android.widget.cpb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round spinning progress bar for work of unknown length.
 */
public class CircularProgressBar extends ProgressBar {

  public CircularProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.progressBarStyle);
    setIndeterminate(true);
  }
}

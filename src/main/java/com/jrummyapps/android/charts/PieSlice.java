package com.jrummyapps.android.charts;

import androidx.annotation.ColorInt;

/**
 * A slice of a {@link PieChart}.
 */
public class PieSlice extends ChartEntry {

  public PieSlice(float value, @ColorInt int color) {
    super(value, color);
  }
}

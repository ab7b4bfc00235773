package com.jrummyapps.android.charts;

import androidx.annotation.ColorInt;

/**
 * One value of a chart and the colour it is drawn in.
 */
public class ChartEntry {

  private float value;
  private final int color;

  public ChartEntry(float value, @ColorInt int color) {
    this.value = value;
    this.color = color;
  }

  public float getValue() {
    return value;
  }

  public void setValue(float value) {
    this.value = value;
  }

  public int getColor() {
    return color;
  }
}

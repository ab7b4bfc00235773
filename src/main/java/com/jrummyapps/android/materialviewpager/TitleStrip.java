/*
 * Styles a TabLayout as the pager's title strip, with white text and indicator by default.
 * setViewPager builds the tabs through setupWithViewPager.
 */
package com.jrummyapps.android.materialviewpager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The page titles above a {@link MaterialViewPager}'s pages, with an indicator under the current
 * one.
 */
public class TitleStrip extends TabLayout {

  /**
   * Holds the colour last set, so that getIndicatorColor can return it.
   */
  private int indicatorColor = Color.WHITE;

  public TitleStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTextColor(Color.WHITE);
    setIndicatorColor(Color.WHITE);
  }

  public void setViewPager(ViewPager viewPager) {
    setupWithViewPager(viewPager);
  }

  public void setTextColor(int color) {
    // Normal and selected text get the same colour, so only the indicator marks the current tab.
    setTabTextColors(color, color);
  }

  public int getIndicatorColor() {
    return indicatorColor;
  }

  public void setIndicatorColor(int color) {
    indicatorColor = color;
    setSelectedTabIndicatorColor(color);
  }
}

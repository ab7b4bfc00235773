/*
 * Feeds a grid of theme previews, where each cell shows one RadiantTheme's header, background,
 * accent button and ripple, with its name in a title bar. The adapter keeps the same list the
 * caller passes in, so shuffle also reorders the caller's list. Each theme is compared against the
 * shared ActivityHolder to mark the current one.
 */
package com.jrummyapps.android.theming;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import app.ui.holder.CachedViewFinder;
import app.util.ColorUtils2;
import app.theme.ActivityHolder;
import app.res.ids.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

public class RadiantThemeAdapter extends BaseAdapter {

  private final ArrayList<RadiantTheme> themes;
  private final ActivityHolder themeHelper;

  public RadiantThemeAdapter(@NonNull ActivityHolder themeHelper, @NonNull ArrayList<RadiantTheme> themes) {
    super();
    this.themes = themes;
    this.themeHelper = themeHelper;
  }

  @Override
  public int getCount() {
    return themes.size();
  }

  @Override
  public RadiantTheme getItem(int position) {
    return themes.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so after a shuffle an id no longer names the same theme.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CachedViewFinder viewFinder;
    // New cells get a CachedViewFinder; recycled cells must carry one as their tag, or the cast
    // below fails.
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext())
          .inflate(LayoutIds.themeItem, parent, false);
      viewFinder = new CachedViewFinder(convertView);
    } else {
      viewFinder = (CachedViewFinder) convertView.getTag();
    }

    RadiantTheme theme = themes.get(position);

    viewFinder.findView(ViewIds.header)
        .setBackgroundColor(theme.headerColor);

    viewFinder.findView(ViewIds.background)
        .setBackgroundColor(theme.backgroundColor);

    FloatingActionButton fab = (FloatingActionButton) viewFinder.findView(ViewIds.fab);
    fab.setBackgroundTintList(ColorStateList.valueOf(theme.accentColor));
    fab.setRippleColor(theme.rippleColor);

    int arrowColor;
    TextView title = (TextView) viewFinder.findView(ViewIds.title);
    title.setText(theme.name);
    // One color, white on dark backgrounds and black on light ones, tints both the arrow and the
    // preview icon so they stay readable over the background.
    if (ColorUtils2.isDark(theme.backgroundColor, .75d)) {
      arrowColor = Color.WHITE;
    } else {
      arrowColor = Color.BLACK;
    }

    // A fresh arrow drawable is built on every bind, including for recycled cells.
    DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(convertView.getContext());
    arrowDrawable.setColor(arrowColor);

    // The current theme gets the selected icon and its own title background; the else branch
    // resets both, which recycled cells need.
    if (theme.matches(themeHelper)) {
      title.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.selectedIcon, 0);
      title.setBackgroundColor(0xFF259B24);
    } else {
      title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      title.setBackgroundColor(0xFF37474F);
    }

    ImageView header = (ImageView) viewFinder.findView(ViewIds.arrow);
    ImageView preview = (ImageView) viewFinder.findView(ViewIds.icon);
    header.setImageDrawable(arrowDrawable);
    preview.setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP);

    return convertView;
  }

  /**
   * Reorders the list in place and notifies, so the grid redraws in the new order.
   */
  void shuffle() {
    Collections.shuffle(themes);
    notifyDataSetChanged();
  }
}

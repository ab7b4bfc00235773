/*
 * Lets the user pick one of the themes from RadiantTheme.loadThemes in a grid. On creation it
 * finds the first theme matching the current ActivityHolder colors and selects it. A tap logs an
 * analytics event, applies the theme and recreates the activity, so getThemeResId and the views
 * pick up the new colors. A menu action shuffles the grid order.
 */
package com.jrummyapps.android.theming;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.analytics.AppLogger;
import app.core2.AppContext;
import app.theme.ActivityHolder;
import app.res.ids.DrawableIds;
import app.res.LayoutIds;

import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.widget.jazzylistview.JazzyGridView;

import java.util.ArrayList;

/**
 * Show a list of pre-installed themes to choose from
 */
public class RadiantThemesActivity extends RadiantAppCompatActivity implements AdapterView.OnItemClickListener {

  /**
   * Loaded when the activity object is constructed, before onCreate; recreate makes a new
   * instance, so any shuffle order is lost.
   */
  private final ArrayList<RadiantTheme> themes = RadiantTheme.loadThemes();

  private RadiantThemeAdapter adapter;
  private JazzyGridView gridView;

  @Override
  public int getThemeResId() {
    return getActivityHolder().getThemeResId();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activityThemes);

    final ActivityHolder holder = getActivityHolder();

    final int currentThemeIndex;
    // Linear search for the first match: with three themes and a match at index 1, the loop stops
    // with i = 1; with no match it ends at 3, which maps to -1.
    int i = 0;
    for (RadiantTheme theme : themes) {
      if (theme.matches(holder)) {
        break;
      }
      i++;
    }
    currentThemeIndex = i < themes.size() ? i : -1;

    //noinspection ConstantConditions
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    gridView = (JazzyGridView) findViewById(android.R.id.list);
    adapter = new RadiantThemeAdapter(holder, themes);

    gridView.setTransitionEffect(14);
    gridView.setAdapter(adapter);
    gridView.setSelection(currentThemeIndex);

    gridView.setOnItemClickListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Item id 1 is the one handled as shuffle in onOptionsItemSelected.
    menu.add(0, 1, 0, "Shuffle")
        .setIcon(DrawableIds.shuffleIcon)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    RadiantTheme theme = adapter.getItem(position);

    AppLogger.newEvent("preference_preinstalled_theme")
        .addString("theme", theme.name)
        .addString("device", Build.DEVICE)
        .addString("app_version", AppContext.getPackageInfo().versionName)
        .addString("android_version", Build.VERSION.RELEASE)
        .send();

    theme.apply(getActivityHolder());
    adapter.notifyDataSetChanged();
    // Recreating re-reads the theme resource id and rebuilds the grid with the newly applied
    // colors.
    recreate();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;

      case 1:
        // Scrolls to the top before shuffling, so the new order is seen from the first cell.
        gridView.smoothScrollToPosition(0);
        adapter.shuffle();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

}

/*
 * Shows every available theme in a grid, scrolls to the one in use and applies whichever theme the
 * user taps. The current theme is looked up once in onCreate. If the list lacks it, it is added at
 * the front so the grid still has a selected entry. A tap applies the theme, tells listeners
 * through the event bus and rebuilds the activity under the new theme.
 */
package com.jrummyapps.android.preferences.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.jrummyapps.android.theme.Theme;
import com.jrummyapps.android.theme.ThemeChangedEvent;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.ThemeStyles;
import com.jrummyapps.android.app.AppInfo;
import com.jrummyapps.android.base.BaseActivity;
import com.jrummyapps.android.base.LayoutResources;
import com.jrummyapps.android.views.ViewUtils;
import com.jrummyapps.android.preferences.adapters.ThemeAdapter;
import com.jrummyapps.android.events.Events;
import com.jrummyapps.android.widget.jazzylistview.JazzyGridView;

import java.util.ArrayList;

public class ColorPaletteChooserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  private final ArrayList themes = Theme.getThemes();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutResources.activity_color_palette_chooser);

    // -1 means no listed theme reports itself as current; the loop stops at the first match.
    int selectedThemePosition = -1;
    int len = themes.size();
    for (int i = 0; i < len; i++) {
      Theme t = (Theme) this.themes.get(i);
      if (t.isCurrent()) {
        selectedThemePosition = i;
        break;
      }
    }

    if (selectedThemePosition == -1) {
      // none of the listed themes is the current one, so put it at the top
      themes.add(0, Theme.getCurrent());
      selectedThemePosition = 0;
    }

    g().c(true);
    JazzyGridView gridView = ((JazzyGridView) findViewById(android.R.id.list));
    gridView.setTransitionEffect(14);
    gridView.setAdapter(new ThemeAdapter(this, themes));
    gridView.setSelection(selectedThemePosition);
    gridView.setOnItemClickListener(this);
  }

  /**
   * A list view passed here gets its overscroll edge effect tinted with the accent color; the view
   * itself is returned unchanged in every case.
   */
  @Override
  public View onCreateView(View parent, AttributeSet attrs) {
    if (parent instanceof AbsListView) {
      ViewUtils.tintEdgeEffect((AbsListView) parent, ThemeManager.getAccentColor());
    }
    return parent;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home (up) button closes this screen; other items go to the base class.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    ThemeAdapter adapter = (ThemeAdapter) parent.getAdapter();
    Theme theme = (Theme) adapter.getItem(position);

    com.b.a.a.a_2.c()
        .a(new com.b.a.a.s("Theme change")
            .a("theme", theme.name)
            .a("device", Build.DEVICE)
            .a("model", Build.MODEL)
            .a("app_version", AppInfo.getPackageInfo().versionName)
            .a("android_version", Build.VERSION.RELEASE)
        );

    // Order matters. The theme is applied first so the refreshed adapter sees the new current
    // theme. The event then lets other screens react, and recreate() rebuilds this screen under
    // the new theme.
    theme.apply();
    adapter.notifyDataSetChanged();

    Events.post(new ThemeChangedEvent(theme));
    recreate();
  }

  @Override
  public int getThemeResId() {
    return ThemeStyles.getActivityTheme();
  }
}

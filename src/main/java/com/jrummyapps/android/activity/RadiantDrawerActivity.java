/*
 * Builds an activity whose layout pairs a toolbar with a start-edge navigation drawer. onCreate
 * inflates the layout, installs the toolbar as the action bar, and attaches an
 * ActionBarDrawerToggle to the DrawerLayout. The toggle's indicator is resynced in onPostCreate
 * and after configuration changes. Back presses and the home button close or toggle the drawer
 * before falling back to default handling. Both fields are assigned only in onCreate, so every
 * other method relies on it having run first.
 */
package com.jrummyapps.android.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;

public class RadiantDrawerActivity extends RadiantAppCompatActivity {

  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;

  /**
   * Overrides must supply a layout that contains the drawer_layout and toolbar ids, because
   * onCreate casts both views without checks.
   */
  @LayoutRes
  protected int getLayoutResId() {
    return LayoutIds.activity_drawer;
  }

  public void closeDrawer() {
    drawerLayout.closeDrawer(Gravity.START);
  }

  public void toggleDrawer() {
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    } else {
      drawerLayout.openDrawer(Gravity.START);
    }
  }

  /**
   * An open drawer consumes the back press; the activity only finishes once the drawer is already
   * closed.
   */
  @Override
  public void onBackPressed() {
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The toggle's indicator is resynced so it matches the drawer state after the new
    // configuration is applied.
    drawerToggle.syncState();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResId());

    drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
    Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);

    setSupportActionBar(toolbar);

    // Opening or closing the drawer invalidates the options menu, so it is rebuilt for the new
    // drawer state.
    drawerToggle = new ActionBarDrawerToggle(RadiantDrawerActivity.this, drawerLayout, toolbar,
                                                                     StringIds.drawer_open, StringIds.drawer_close) {
      @Override
      public void onDrawerClosed(View drawerView) {
        supportInvalidateOptionsMenu();
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        supportInvalidateOptionsMenu();
      }
    };
    drawerToggle.setDrawerIndicatorEnabled(true);
    drawerToggle.syncState();
    // Registering the toggle as a listener lets drawer slides drive its indicator animation.
    drawerLayout.addDrawerListener(drawerToggle);

    drawerLayout.setStatusBarBackgroundColor(getActivityHolder().getPrimaryDarkColor());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // android.R.id.home is the id the toolbar's navigation icon reports.
    if (item.getItemId() == android.R.id.home) {
      toggleDrawer();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncing after restore makes the indicator reflect whether the drawer came back open or
    // closed.
    drawerToggle.syncState();
  }

  @Override
  public int getThemeResId() {
    return getActivityHolder().getDrawerThemeResId();
  }
}

/*
 * Applies the shared theme holder to an activity. onCreate sets the theme resource before the
 * activity builds its window, then paints the window background, status bar, optional navigation
 * bar and action bar from the holder's colours. It records the holder's version at creation, and
 * onStart compares it again each time the activity becomes visible. A theme change made while the
 * activity was hidden therefore either reaches onThemeChanged or rebuilds the activity.
 */
package com.jrummyapps.android.radiant.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.theme.ActivityHolder;

/**
 * An activity in the app's theme: getThemeResId() is set before the content, and the holder's
 * colours go to the bars and the window.
 */
public class RadiantAppCompatActivity extends AppCompatActivity {

    /**
     * Created on first use by getActivityHolder and kept for the activity's lifetime.
     */
    private ActivityHolder activityHolder;
    private int themeVersion;

    public ActivityHolder getActivityHolder() {
        if (activityHolder == null) {
            activityHolder = ActivityHolder.create();
        }
        return activityHolder;
    }

    public int getThemeResId() {
        return getActivityHolder().getThemeResId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the theme is in force when the window and action bar
        // are set up.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        ActivityHolder holder = getActivityHolder();
        themeVersion = holder.getVersion();
        getWindow().setBackgroundDrawable(new ColorDrawable(holder.getBackgroundColor()));
        getWindow().setStatusBarColor(holder.getPrimaryDarkColor());
        if (holder.isColorNavigationBar()) {
            getWindow().setNavigationBarColor(holder.getPrimaryColor());
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(holder.getPrimaryColor()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (themeVersion != getActivityHolder().getVersion()) {
            // Updated before acting, so a later onStart with the same version does nothing.
            themeVersion = getActivityHolder().getVersion();
            if (this instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) this).onThemeChanged();
            } else {
                recreate();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        // The cast is unchecked: a wrong T fails with ClassCastException where the result is
        // assigned.
        return (T) findViewById(id);
    }
}

package com.jrummyapps.android.radiant.activity;

/**
 * A RadiantAppCompatActivity that implements this is told, instead of recreated, when the theme
 * changed while it was in the background.
 */
public interface OnThemeChangedListener {

    void onThemeChanged();
}

/*
 * Shows a two-tab settings screen on top of RadiantTabActivity. The base class reads the icon and
 * title arrays, asks for a fragment for each position, and asks for the tab and strip colors for
 * each position. createFragment picks the fragment by the title id at a position, so the order of
 * the titles array decides which fragment sits in which tab.
 */
package com.jrummyapps.android.preferences.activities;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.ui.settings.AboutFragment;
import app.ui.settings.SupportFragment;
import app.ui.settings.ThemeFragment;
import app.theme.ActivityHolder;
import app.res.ids.ColorIds;
import app.res.ids.DrawableIds;
import app.res.StringIds;

import app.analytics.AppLogger;

import com.jrummyapps.android.activity.RadiantTabActivity;

public class MainPreferenceActivity extends RadiantTabActivity {

    /**
     * Indexed by tab position, in the same order as the title ids below.
     */
    private static final int[] tabIcons = {
            DrawableIds.themeIcon,
            DrawableIds.aboutIcon,
    };

    private static final int[] fragmentIds = {
            StringIds.theme,
            StringIds.about
    };

    @Override
    protected int getStripColor(int position) {
        // Position 0 returns white while the primary color still equals the default color, and the
        // default color otherwise. Positions with no case throw.
        switch (position) {
            case 0:
                ActivityHolder activityHolder = getActivityHolder();
                return activityHolder.getPrimaryColor() == activityHolder.getDefaultColor() ? Color.WHITE : activityHolder.getDefaultColor();
            case 1:
                return ContextCompat.getColor(this, ColorIds.aboutTint);
            case 2:
                return ContextCompat.getColor(this, ColorIds.supportTint);
            default:
                throw new ArrayIndexOutOfBoundsException();
        }
    }

    @Override
    protected Fragment createFragment(int position) {
        // Matches on the title id rather than the position, so reordering the titles array moves
        // the fragments with it; an id with no case throws.
        final int fragmentId = getTabTitle(position);
        if (fragmentId == StringIds.theme) {
            return new ThemeFragment();
        } else if (fragmentId == StringIds.about) {
            return new AboutFragment();
        } else if (fragmentId == StringIds.support) {
            return new SupportFragment();
        }
        throw new RuntimeException("Unknown id");
    }

    @Override
    protected int[] getTabIcons() {
        return tabIcons;
    }

    @Override
    protected int getTabColor(int position) {
        switch (position) {
            case 0:
                return getActivityHolder().getPrimaryColor();
            case 1:
                return ContextCompat.getColor(this, ColorIds.aboutBackground);
            case 2:
                return ContextCompat.getColor(this, ColorIds.supportBackground);
            default:
                throw new ArrayIndexOutOfBoundsException();
        }
    }

    @Override
    protected int[] getTabTitles() {
        return fragmentIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, for example after a rotation,
        // so the event is logged once per real open.
        if (savedInstanceState == null) {
            AppLogger.logEvent("opened_main_preferences");
        }
    }
}

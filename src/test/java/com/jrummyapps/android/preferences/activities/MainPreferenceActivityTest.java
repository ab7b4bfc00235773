/*
 * Builds MainPreferenceActivity under Robolectric and checks its two-tab pager. It checks which
 * fragment each page holds, the tab and status bar colours on each page, and that both a pager
 * change and a tab click move between pages. The main looper is idled after setup and after each
 * page change, so queued main-thread work runs before anything is read.
 */
package com.jrummyapps.android.preferences.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.res.ids.ColorIds;
import app.theme.ActivityHolder;
import app.ui.settings.AboutFragment;
import app.ui.settings.ThemeFragment;

import com.jrummyapps.android.widget.tbv.TabBarView;
import com.valdaza.busybox.installer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPreferenceActivityTest {

    @Test
    public void showsThemeAndAboutTabsInTheirColoursAndSwipingChangesTab() {
        MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The tab bar lives in the action bar's custom view, not in the activity layout.
        TabBarView tabs = (TabBarView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tab_bar);
        ActivityHolder holder = activity.getActivityHolder();

        assertEquals(2, tabs.getChildCount());
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // so this finds the fragment of page 0.
        assertTrue(activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0") instanceof ThemeFragment);
        // primary still the default: the theme tab's strip and icon are white, the bars primary
        assertEquals(Color.WHITE, tabs.getTabView(0).getColor());
        assertEquals(holder.getPrimaryColor(), activity.getWindow().getStatusBarColor());

        pager.setCurrentItem(1, false); // where a swipe ends
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1") instanceof AboutFragment);
        // On the About page the status bar takes the about background colour instead of the
        // primary colour.
        assertEquals(ContextCompat.getColor(activity, ColorIds.aboutBackground), activity.getWindow().getStatusBarColor());
        assertEquals(ContextCompat.getColor(activity, ColorIds.aboutTint), tabs.getTabView(1).getColor());

        tabs.getTabView(0).performClick();
        // Checked without idling the looper, so the click must switch the page at once.
        assertEquals(0, pager.getCurrentItem());
    }
}

/*
 * Starts BusyboxActivity and checks that the pager opens on its second page (index 1), the tab
 * strip has three tab views with the middle one labelled "Installer", and the title bar shows the
 * app title.
 */
package com.valdaza.busybox.installer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valdaza.busybox.installer.swipeytabs.SwipeyTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusyboxActivityTest {

    @Test
    public void launcherOpensOnTheInstallerPageWithThreeTabs() {
        BusyboxActivity activity = Robolectric.buildActivity(BusyboxActivity.class).setup().get();
        // Idling lets page setup posted to the main looper finish before the pager and tabs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        SwipeyTabs tabs = activity.findViewById(R.id.swipeytabs);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, tabs.getChildCount());
        assertEquals("Installer", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("BusyBox Installer", ((TextView) activity.findViewById(R.id.titleBarText)).getText().toString());
    }
}

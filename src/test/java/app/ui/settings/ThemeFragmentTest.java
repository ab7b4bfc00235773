/*
 * Drives the Theme page of the main preference activity. It picks the first palette colour as
 * primary, turns on a coloured navigation bar, opens the theme chooser, then toggles the
 * navigation bar again right before tearing the activity down. A change recreates the activity, so
 * the fragment is looked up afresh through controller.get() after each idle instead of being kept.
 */
package app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.theme.ActivityHolder;
import app.util.ColorUtils2;

import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.android.theming.RadiantThemesActivity;
import com.valdaza.busybox.installer.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    private static ThemeFragment themeFragment(MainPreferenceActivity activity) {
        // Page 0 of the view pager, under the tag the fragment pager adapter gives it.
        return (ThemeFragment) activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
    }

    @Test
    public void pickedPrimaryColourAndColouredNavigationBarRecreateTheSettingsInThem() {
        ActivityController<MainPreferenceActivity> controller = Robolectric.buildActivity(MainPreferenceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceClicks.click(themeFragment(controller.get()), "primary_color");
        AlertDialog palette = ShadowAlertDialog.getLatestAlertDialog();
        // The palette's colours sit in a GridView, found by a depth-first walk of the dialog's
        // decor view.
        GridView grid = findGrid(palette.getWindow().getDecorView());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // 0xFFF44336
        // 250 ms of looper time lets the queued recreate run before the new activity's window
        // colours are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        ActivityHolder holder = ActivityHolder.getCurrent();
        assertEquals(0xFFF44336, holder.getPrimaryColor());
        MainPreferenceActivity recreated = controller.get();
        assertEquals(0xFFF44336, recreated.getWindow().getStatusBarColor());

        PreferenceClicks.click(themeFragment(recreated), "color_navigation_bar");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(holder.isColorNavigationBar());
        // With the navigation bar coloured, the expected colour is the primary colour darkened by
        // a factor of 0.85, computed with the same helper.
        assertEquals(ColorUtils2.darken(0xFFF44336, .85f), controller.get().getWindow().getNavigationBarColor());

        PreferenceClicks.click(themeFragment(controller.get()), "application_theme");
        assertEquals(RadiantThemesActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // left before the recreate that a change queues has run
        PreferenceClicks.click(themeFragment(controller.get()), "color_navigation_bar");
        // The final idle lets the queued work run after destroy. The test passes only if that work
        // runs without throwing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Depth-first search that returns the first GridView at or under view, or null when there is
     * none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView grid = findGrid(group.getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }
}

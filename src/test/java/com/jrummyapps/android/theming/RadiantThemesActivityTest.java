/*
 * Starts RadiantThemesActivity and checks its theme grid: the built-in and bundled themes in
 * order, the colours and dark style applied after picking one, and the shuffle menu item
 * reordering the same themes.
 */
package com.jrummyapps.android.theming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.theme.ActivityHolder;

import com.valdaza.busybox.installer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RadiantThemesActivityTest {

    /**
     * Reads each adapter item as a RadiantTheme in position order, so the lists from before and
     * after a shuffle can be compared.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((RadiantTheme) adapter.getItem(i)).name);
        }
        return names;
    }

    @Test
    public void listsTheThemesAppliesThePickedOneAndShuffles() {
        ActivityController<RadiantThemesActivity> controller = Robolectric.buildActivity(RadiantThemesActivity.class).setup();
        GridView grid = controller.get().findViewById(android.R.id.list);
        // three default themes, then the six of res/raw/themes.json
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("Default Light", names(grid).get(0));
        assertEquals("Indigo Night", names(grid).get(3));

        // Clicks position 3, Indigo Night, with a row view built from the adapter standing in as
        // the clicked view.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        // Runs the work queued by the pick before the colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityHolder holder = ActivityHolder.getCurrent();
        assertEquals(0xFF3F51B5, holder.getPrimaryColor());
        assertEquals(0xFF303030, holder.getBackgroundColor());
        assertTrue(holder.isDark());
        // Picking a dark theme puts the activity on the Radiant_Dark style.
        assertEquals(R.style.Radiant_Dark, controller.get().getThemeResId());
        // The grid is looked up again instead of reusing the first reference, so the later checks
        // read the grid the activity shows now.
        GridView recreated = controller.get().findViewById(android.R.id.list);
        TextView title = recreated.getAdapter().getView(3, null, recreated).findViewById(R.id.title);
        assertEquals(0xFF259B24, ((ColorDrawable) title.getBackground()).getColor());

        List<String> before = names(recreated);
        // Clicking the menu item with id 1 must change the order of the grid.
        shadowOf(controller.get()).clickMenuItem(1);
        assertNotEquals(before, names(recreated));
        // Compared as sets, the contents must match with order ignored.
        assertEquals(new HashSet<>(before), new HashSet<>(names(recreated)));
    }
}

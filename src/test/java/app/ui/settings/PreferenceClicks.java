/*
 * Clicks a preference's row by scanning the fragment's list adapter for the item that is the very
 * Preference stored under key, compared by identity. It then calls performItemClick with that
 * row's view, using the position as the id. A key with no row fails the test.
 */
package app.ui.settings;

import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Clicks a preference's row, the way a tap on the settings list does. */
final class PreferenceClicks {

    static void click(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }
}

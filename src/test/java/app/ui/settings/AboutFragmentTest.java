package app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.android.preferences.activities.OpenSourceLibrariesActivity;
import com.valdaza.busybox.installer.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void showsVersionAndCopyrightOpensItsLinksAndHidesAnEggBehindSevenTaps() {
        MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        // Runs posted main-looper work so the pager has attached its fragments before one is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the tag the framework's fragment pager adapter gives a page: the view pager id
        // and the position, with About at position 1.
        AboutFragment about = (AboutFragment) activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        ShadowActivity shadow = shadowOf(activity);

        assertEquals("1.0", about.findPreference("version").getSummary());
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " BusyBox Installer",
                about.findPreference("copyright").getSummary());

        PreferenceClicks.click(about, "copyright");
        assertEquals("https://busybox-installer.example/", shadow.getNextStartedActivity().getDataString());
        PreferenceClicks.click(about, "rate_the_app");
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.valdaza.busybox.installer", rate.getDataString());
        PreferenceClicks.click(about, "privacy_policy");
        assertEquals("https://busybox-installer.example/privacy", shadow.getNextStartedActivity().getDataString());
        PreferenceClicks.click(about, "terms_of_service");
        assertEquals("https://busybox-installer.example/terms", shadow.getNextStartedActivity().getDataString());
        PreferenceClicks.click(about, "open_source_licenses");
        assertEquals(OpenSourceLibrariesActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The version row's title view is found by its text so that the same TextView can be read
        // again after the clicks.
        ArrayList<View> found = new ArrayList<>();
        about.getView().findViewsWithText(found, "Version", View.FIND_VIEWS_WITH_TEXT);
        TextView versionTitle = (TextView) found.get(0);
        // Six clicks leave the title as it was. The seventh click replaces it with seven copies of
        // the escaped character, built here by replacing each NUL of a seven-char array.
        for (int i = 0; i < 6; i++) PreferenceClicks.click(about, "version");
        assertEquals("Version", versionTitle.getText().toString());
        PreferenceClicks.click(about, "version");
        assertEquals(new String(new char[7]).replace("\0", "\uD83E\uDD5A"), versionTitle.getText().toString());
    }
}

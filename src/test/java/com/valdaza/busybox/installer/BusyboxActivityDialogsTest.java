/*
 * Checks the outward links of the main activity and the preferences, and the dialog shown at
 * start. Link tests click a view or menu item and read the next started intent from the activity's
 * shadow. The share test first registers a made-up ACTION_SEND text/plain activity with the shadow
 * package manager, so the share list has exactly one entry. Start-up dialogs appear from other
 * threads, so dialogTitleOnStart waits for them with Idle.until.
 */
package com.valdaza.busybox.installer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BusyboxActivityDialogsTest {

    @Test
    public void shareButtonSendsTheShareTextToTheChosenApp() throws Exception {
        BusyboxActivity activity = Robolectric.buildActivity(BusyboxActivity.class).setup().get();
        // A component that exists only in the shadow package manager; with its ACTION_SEND
        // text/plain filter it becomes the single app the share dialog lists.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);

        activity.findViewById(R.id.imgBtn02).performClick();
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.List);
        assertEquals(1, apps.getAdapter().getCount());
        // A null view at position 0 picks that one app; the started intent must be addressed to it
        // and carry the share text as EXTRA_TEXT.
        apps.performItemClick(null, 0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail, sent.getComponent());
        assertEquals("Install BusyBox on your rooted device with BusyBox Installer http://bit.ly/exampledev_bb",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoMoreAppsGoProAndCreditsOpenTheirPages() {
        BusyboxActivity activity = Robolectric.buildActivity(BusyboxActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.imgBtn03).performClick();
        assertEquals("http://www.busybox.net/", shadow.getNextStartedActivity().getDataString());
        // Menu.FIRST + 1 is the second options item id; Menu.FIRST opens the preferences, as the
        // preferences test checks.
        shadow.clickMenuItem(Menu.FIRST + 1);
        assertEquals("market://search?q=exampledev", shadow.getNextStartedActivity().getDataString());

        BusyboxPreferences prefs = Robolectric.buildActivity(BusyboxPreferences.class).setup().get();
        PreferenceScreen screen = prefs.getPreferenceScreen();
        screen.findPreference("go_pro").performClick(screen);
        assertEquals("market://details?id=com.valdaza.busybox.installer.pro",
                shadowOf(prefs).getNextStartedActivity().getDataString());
        screen.findPreference("credits").performClick(screen);
        assertEquals("http://www.facebook.com/ExampleApps", shadowOf(prefs).getNextStartedActivity().getDataString());
    }

    /**
     * Returns the title of the first alert dialog shown after a fresh start; reset drops earlier
     * dialogs so the wait cannot end on a stale one.
     */
    private static String dialogTitleOnStart() throws InterruptedException {
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(BusyboxActivity.class).setup();
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void welcomeOnFirstStartAndNewVersionDialogAfterAnUpdate() throws Exception {
        // A first start with empty preferences shows the welcome dialog.
        assertEquals("Welcome", dialogTitleOnStart());
        BusyboxActivity activity = Robolectric.buildActivity(BusyboxActivity.class).get();
        // The activity is only built, not set up, to get a Context; a saved version_code of 0
        // makes the next start show the what's-new dialog instead.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("version_code", 0).commit();
        assertEquals("What's new", dialogTitleOnStart());
    }
}

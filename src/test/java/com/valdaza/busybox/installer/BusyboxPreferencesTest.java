/*
 * Tests the preferences screen: how it is reached from the main activity, which keys it holds, the
 * debug-mode gate on mailing the logcat, and the weekly new-version check. The check test turns on
 * the weekly alarm, picks a day and time in the schedule dialog, then serves a version manifest
 * from the temporary folder with FileServer and fires the alarm, expecting a notification that
 * opens BusyboxActivity. Results produced on worker threads are awaited with Idle.until.
 */
package com.valdaza.busybox.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.valdaza.busybox.installer.util.Constants;
import com.valdaza.busybox.installer.util.UpdateHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class BusyboxPreferencesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static PreferenceScreen openPrefs() {
        return Robolectric.buildActivity(BusyboxPreferences.class).setup().get().getPreferenceScreen();
    }

    @Test
    public void homeButtonAndMenuOpenPreferencesWithEveryKey() {
        BusyboxActivity activity = Robolectric.buildActivity(BusyboxActivity.class).setup().get();
        // Both the Home view and the first options item (Menu.FIRST) must start
        // BusyboxPreferences.
        activity.findViewById(R.id.Home).performClick();
        assertEquals(BusyboxPreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        assertEquals(BusyboxPreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PreferenceScreen screen = openPrefs();
        assertEquals("1.0", screen.findPreference("version_info").getSummary());
        // Each key must exist; a missing one fails with the key itself as the message.
        for (String key : new String[] {"check_weekly_for_new_versions", "check_at_boot_for_new_versions",
                "debug_mode", "scripter_run_as_root", "scripter_use_bash_shell", "news_check_frequency"}) {
            assertNotNull(key, screen.findPreference(key));
        }
    }

    @Test
    public void debugModeIsReadByTheLauncherAndGatesTheLogcatMail() throws Exception {
        BusyboxPreferences prefs = Robolectric.buildActivity(BusyboxPreferences.class).setup().get();
        PreferenceScreen screen = prefs.getPreferenceScreen();
        // With debug mode off, mailing the logcat shows an alert titled with
        // dt_debug_mode_not_enabled instead.
        screen.findPreference("email_logcat").performClick(screen);
        assertEquals(prefs.getString(R.string.dt_debug_mode_not_enabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ((CheckBoxPreference) screen.findPreference("debug_mode")).setChecked(true);
        screen.findPreference("email_logcat").performClick(screen);
        // With debug_mode checked, the log is gathered off the main thread, so the test waits for
        // an activity start before reading it.
        Idle.until(() -> shadowOf(prefs).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose EXTRA_STREAM must point to a log file that
        // exists on disk.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri log = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(log.getPath()).isFile());

        // IS_DEBUG is static, so clearing it first shows that starting BusyboxActivity sets it
        // from the saved debug_mode preference.
        Constants.IS_DEBUG = false;
        Robolectric.buildActivity(BusyboxActivity.class).setup();
        assertTrue(Constants.IS_DEBUG);
    }

    @Test
    public void weeklyCheckSetsTheAlarmAndTheReceiverNotifiesOfANewVersion() throws Exception {
        PreferenceScreen screen = openPrefs();
        ((CheckBoxPreference) screen.findPreference("check_weekly_for_new_versions")).setChecked(true);
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Checking the box must schedule a repeating alarm of seven days, INTERVAL_DAY * 7 ms.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm().getIntervalMs());

        screen.findPreference("busybox_check_time").performClick(screen);
        // Spinner position 2 must come out as Calendar.TUESDAY (3), so positions count from Sunday
        // at 0.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spin_day)).setSelection(2);
        ((TimePicker) dialog.findViewById(R.id.TIMEPICKER)).setCurrentHour(20);
        ((TimePicker) dialog.findViewById(R.id.TIMEPICKER)).setCurrentMinute(15);
        dialog.findViewById(R.id.BTN_SAVE).performClick();
        // Saving leaves exactly one alarm, so the new schedule takes the place of the one set by
        // the checkbox.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time, read back in the default time zone, must fall on Tuesday at 20:15.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.TUESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        assertEquals(UpdateHelper.UPDATE_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());

        // The manifest lies under a folder named for the host the check asks, with latest_version
        // 1210 as the version the fired check must report as new.
        File manifest = new File(folder.getRoot(), "files.example/misc/busybox/busybox.js");
        manifest.getParentFile().mkdirs();
        Files.write(manifest.toPath(), "{\"latest_version\": 1210}".getBytes());
        FileServer server = FileServer.start(folder.getRoot());
        try {
            // Firing the alarm sends its saved intent; the check finishes off the main thread, so
            // the test waits for a posted notification.
            alarms.fireAlarm(alarm);
            NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            Idle.until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
            assertEquals(BusyboxActivity.class.getName(), open.getComponent().getClassName());
        } finally {
            // Stopped even when an assertion fails, so the server does not outlive the test.
            server.stop();
        }
    }
}

/*
 * Tests the news notification path against a local FileServer serving a news JSON file for this
 * app's package. Launching BusyboxActivity should enable the news checker and schedule a daily
 * alarm, and firing that alarm should post notification 7 whose content intent opens the promoted
 * component. News that promotes this app's own package must post nothing. The server runs on a
 * fresh temporary folder, started before and stopped after each test.
 */
package com.valdaza.busybox.installer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.valdaza.busybox.installer.BusyboxActivity;
import com.valdaza.busybox.installer.Idle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class NewsReceiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The notification manager's shadow, used to look up posted notifications by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void startServer() throws Exception {
        server = FileServer.start(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void serveNews(String promotedPackage) throws Exception {
        // server.file maps a host and a path to the local file that will be served for that URL.
        File news = server.file("news-server.example", "/news/" + app.getPackageName() + ".js");
        news.getParentFile().mkdirs();
        // The id, 7, is also the notification id checked later; num_of_uses_min is 1, and only
        // promoted_package changes between tests.
        Files.write(news.toPath(), ("{\"id\": 7, \"repeating\": false, \"num_of_uses_min\": 1, \"device\": \"all\","
                + " \"type\": \"app\", \"dependency\": \"none\", \"promoted_package\": \"" + promotedPackage + "\","
                + " \"ticker_text\": \"News\", \"content_title\": \"Other app\", \"content_text\": \"Try it\","
                + " \"url\": \"\", \"package_name\": \"com.example.other\","
                + " \"component_name\": \"com.example.other.Main\"}").getBytes());
    }

    @Test
    public void launcherSchedulesTheNewsCheckAndTheNewsIsPosted() throws Exception {
        serveNews("com.example.other");
        Robolectric.buildActivity(BusyboxActivity.class).setup();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("news_checker_enabled", false));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 86400 seconds times 1000 is one day in milliseconds.
        assertEquals(86400 * 1000L, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        // Firing the alarm starts work off the main thread, so the test waits until the
        // notification appears.
        Idle.until(() -> notifications.getNotification(7) != null);
        Notification news = notifications.getNotification(7);
        assertEquals("News", news.tickerText.toString());
        // The content intent must target the served component_name.
        Intent open = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals("com.example.other.Main", open.getComponent().getClassName());
    }

    @Test
    public void newsPromotingAnInstalledPackageIsNotPosted() throws Exception {
        // The promoted package is this app's own, which is installed.
        serveNews(app.getPackageName());
        // num_of_uses is set to 1, equal to num_of_uses_min in the served news.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("num_of_uses", 1).commit();
        // off the main thread it reads the news there and then
        Thread receiving = new Thread(() -> new NewsReceiver().onReceive(app, new Intent(app, NewsReceiver.class)));
        receiving.start();
        // Joined so onReceive has finished before the count is checked.
        receiving.join();
        // Nothing may have been posted at all, not just notification 7.
        assertEquals(0, notifications.size());
    }
}

/*
 * Adds a SupportFragment to a plain activity, clicks its bug-report row and waits for the share
 * intent it starts. The test then checks the intent's action, recipient, subject and attached
 * content URIs, and reads the written info file back from the external cache dir. The intent does
 * not appear at once, so the test polls for it.
 */
package app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core2.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    @Test
    public void bugReportSharesTheInfoAndLogcatFilesThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SupportFragment support = new SupportFragment();
        // commitNow attaches the fragment at once, so its view and list exist for the click that
        // follows.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, support).commitNow();

        PreferenceClicks.click(support, "report_a_bug");
        Intent report = null;
        // Polls at most 100 rounds, each sleeping 50 ms of real time and advancing the main looper
        // by 50 ms, which is about five seconds before the null check fails.
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            report = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(report);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, report.getAction());
        assertEquals("support@busybox-installer.example", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[BUG_REPORT][com.valdaza.busybox.installer]", report.getStringExtra(Intent.EXTRA_SUBJECT));
        List<Uri> files = report.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        for (Uri uri : files) {
            assertEquals("content", uri.getScheme());
            names.add(uri.getLastPathSegment());
        }
        // The logcat file comes first and the info file second, and the path check on index 1
        // relies on that order.
        assertEquals("[logcat.txt, info.txt]", names.toString());
        assertEquals("/external-cache/bugreport/info.txt", files.get(1).getPath());
        // The same info file is read from disk under the app's external cache dir, which the URI
        // path above maps to.
        File info = new File(AppContext.getApplication().getExternalCacheDir(), "bugreport/info.txt");
        String text = new String(Files.readAllBytes(info.toPath()), "UTF-8");
        assertTrue(text, text.contains("Package name: com.valdaza.busybox.installer\n"));
    }
}

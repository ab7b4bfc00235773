/*
 * Opens OpenSourceLibrariesActivity on the open_source_libraries raw list and checks the rows:
 * their count, name order and description text, the avatar image load, and the links that each
 * row's buttons and image start. A FileServer serves a temporary folder holding one small PNG, so
 * the avatar load has a picture to fetch. The server is stopped in finally even when an assertion
 * fails. The row and text helpers build rows straight from the adapter.
 */
package com.jrummyapps.android.preferences.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.busybox.installer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceLibrariesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheLibrariesOfTheRawListWithAvatarsAndOpensTheirLinks() throws Exception {
        File avatar = new File(folder.getRoot(), "avatars.example/square.png");
        avatar.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            // An 8 by 8 ARGB bitmap compressed to PNG at quality 100 gives the loader a valid
            // image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileServer server = FileServer.start(folder.getRoot());
        try {
            // The raw resource id travels in the "id" extra, and the five rows below come from
            // that list.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenSourceLibrariesActivity.class)
                    .putExtra("id", R.raw.open_source_libraries);
            OpenSourceLibrariesActivity activity = Robolectric.buildActivity(OpenSourceLibrariesActivity.class, intent).setup().get();
            ListView list = activity.findViewById(android.R.id.list);
            assertEquals(5, list.getAdapter().getCount());
            // sorted by name, ignoring case
            assertEquals("AndroidX", text(row(list, 0), R.id.library_name));
            // Position 3 is the fourth name in case-insensitive order.
            View okhttp = row(list, 3);
            assertEquals("OkHttp", text(okhttp, R.id.library_name));
            assertEquals("Copyright © 2013 Square, Inc.\nApache License 2.0", text(okhttp, R.id.library_description));

            ImageView image = okhttp.findViewById(R.id.repo_image);
            // Polls up to 100 times. Each round sleeps 50 ms of real time so work off the main
            // thread can progress, then runs 250 ms of main-looper time so any posted result is
            // applied. Real waiting is capped near 5 seconds.
            for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            assertNotNull(image.getDrawable());

            ShadowActivity shadow = shadowOf(activity);
            okhttp.findViewById(R.id.view_license_button).performClick();
            // getNextStartedActivity returns and removes the oldest started intent, so each click
            // is checked against its own intent.
            assertEquals("http://www.apache.org/licenses/LICENSE-2.0", shadow.getNextStartedActivity().getDataString());
            okhttp.findViewById(R.id.view_url_button).performClick();
            assertEquals("https://github.com/square/okhttp", shadow.getNextStartedActivity().getDataString());
            image.performClick();
            // The image opens the owner's page, which is the repository link without its last
            // segment.
            assertEquals("https://github.com/square", shadow.getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }

    /**
     * Passing null as the old view makes the adapter build a new row, so any position can be read
     * whether or not it is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

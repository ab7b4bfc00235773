/*
 * Runs Downloader jobs against a local FileServer stub that serves random bytes. It checks the
 * written files, resuming from a partial temp file, failures and cancelling, notifications, the
 * download table, and the manage and progress dialogs. The pause step parks the download thread at
 * the first event the hold predicate accepts: it counts down held so the test can wait for that
 * point, then blocks on release. finish counts down release, joins the thread and drains the main
 * looper, so the checks after it see the finished job.
 */
package com.jrummyapps.android.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.jrummyapps.android.downloader.activities.DownloadDialogActivity;
import com.jrummyapps.android.downloader.dialogs.DownloadProgressDialog;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.downloader.events.DownloadStartedEvent;
import com.jrummyapps.android.files.LocalFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stubs.FileServer;

/**
 * The download module's jobs against files served by stubs.FileServer for files.example. The
 * test holds the download thread at an event it picks (after the module's own subscribers), to
 * look at a running download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileServer server;
    private File out;
    private Context context;
    /**
     * Which event to stop at; it is volatile because the test thread sets it and the download
     * thread reads it. By default it never holds.
     */
    private volatile Predicate<Object> hold = event -> false;
    /**
     * Both latches are one-shot, so at most one event is held per test, and after release is
     * counted down no later pause blocks.
     */
    private final CountDownLatch held = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = FileServer.start(tmp.newFolder("www"));
        out = tmp.newFolder("out");
        context = RuntimeEnvironment.getApplication();
        // Registering makes the two onEvent methods receive the module's download events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Counting down release here frees a download thread still parked in pause when a test
        // fails before finish.
        release.countDown();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Priority -1 is below EventBus's default of 0, so the module's own subscribers to the same
     * event run before this one.
     */
    @Subscribe(priority = -1)
    public void onEvent(DownloadStartedEvent event) throws InterruptedException {
        pause(event);
    }

    @Subscribe(priority = -1)
    public void onEvent(DownloadProgressEvent event) throws InterruptedException {
        pause(event);
    }

    private void pause(Object event) throws InterruptedException {
        // Checking getCount first limits holding to one event. The await has no timeout and ends
        // only when release is counted down.
        if (held.getCount() > 0 && hold.test(event)) {
            held.countDown();
            release.await();
        }
    }

    private byte[] serve(String path, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the bytes repeatable for a given size.
        new Random(size).nextBytes(data);
        // The file goes where the stub serves files.example/path from.
        File file = server.file("files.example", path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    private Download download(String path) throws Exception {
        // Each download is saved under out by the same relative path as its URL.
        return new Download(new URL("http://files.example/" + path), new LocalFile(new File(out, path)));
    }

    private void finish(Thread thread) throws InterruptedException {
        release.countDown();
        // Waits up to 20 seconds, and a thread still alive after that fails the test.
        thread.join(20000);
        assertFalse(thread.isAlive());
        // Idling afterwards runs work the job posted to the main thread before the checks read its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with that id is showing, which the assertNull checks
        // rely on.
        return shadowOf(manager).getNotification(id);
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void downloadsARequestOfTwoFilesWithItsNotificationsAndTable() throws Exception {
        byte[] a = serve("a.bin", 20000);
        byte[] b = serve("b.bin", 30000);
        Download first = download("a.bin");
        Download second = download("b.bin");
        // Both downloads are persisted, and the end of the test reads both back from
        // DownloadTable.
        first.persist = second.persist = true;
        DownloadRequest request = new DownloadRequest(first, second);
        // Holding at the first start event freezes the job while the first of the two files runs,
        // so the ongoing notification reads 1/2.
        hold = event -> event instanceof DownloadStartedEvent;

        Thread thread = Downloader.INSTANCE.download(context, request);
        assertTrue(held.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        Notification progress = notification(request.id);
        assertEquals("Downloading 1/2", text(progress));
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        finish(thread);
        assertArrayEquals(a, read(new File(out, "a.bin")));
        assertArrayEquals(b, read(new File(out, "b.bin")));
        assertFalse(new File(out, "a.bin.tmp").exists());
        // The ongoing notification under the request id is gone, and separate ids carry the
        // per-file completion notice and the overall finished one.
        assertNull(notification(request.id));
        assertEquals("Download complete", text(notification(request.getCompleteNotificationId())));
        Notification finished = notification(request.getFinishedNotificationId());
        assertEquals("Downloads complete", text(finished));
        // opened through the app's file provider, as a file URI may not leave the app
        assertEquals("content", shadowOf(finished.contentIntent).getSavedIntent().getData().getScheme());

        DownloadTable table = new DownloadTable();
        for (Download download : Arrays.asList(first, second)) {
            Download row = table.query(download).get(0);
            // 8 is the status every finished download is expected to have here, and the resume
            // test expects it too.
            assertEquals(8, row.status);
            assertEquals(download.destination, row.destination);
            assertEquals(download.id, row.id);
        }
    }

    @Test
    public void resumesAPartlyDownloadedFileWithRange() throws Exception {
        byte[] data = serve("c.bin", 50000);
        Download download = download("c.bin");
        // The temp file already holds the first 20000 of the 50000 bytes, so bytesDownloaded of
        // 30000 shows that only the remaining 50000 − 20000 bytes were fetched.
        Files.write(download.tempFile.toPath(), Arrays.copyOf(data, 20000));

        finish(Downloader.INSTANCE.download(context, new DownloadRequest(download)));
        assertArrayEquals(data, read(download.destination));
        assertEquals(30000, download.bytesDownloaded);
        assertEquals(8, download.status);
    }

    @Test
    public void endsAnMd5MismatchAndA404AsFailuresAndMovesNoCancelledDownload() throws Exception {
        serve("bad.bin", 10000);
        serve("big.bin", 100000);
        Download mismatch = download("bad.bin");
        // A fixed md5 that the random served bytes are not expected to match.
        mismatch.md5 = "0123456789abcdef0123456789abcdef";
        Download missing = download("missing.bin");
        Download cancelled = download("big.bin");
        // A 1024-byte buffer spreads the 100000 bytes over many progress events, so one can be
        // held before the end.
        cancelled.bufferSize = 1024;
        DownloadRequest request = new DownloadRequest(mismatch, missing, cancelled);
        // Only progress events of the cancelled download are held.
        hold = event -> event instanceof DownloadProgressEvent && ((DownloadProgressEvent) event).download == cancelled;

        Thread thread = Downloader.INSTANCE.download(context, request);
        assertTrue(held.await(10, TimeUnit.SECONDS));
        // cancel is called while the thread is parked, so the job meets it once released.
        cancelled.cancel();
        finish(thread);

        // The mismatch and the missing file both end with status 16 but with error codes 2 and 7.
        // The cancelled one also ends at 16, with no destination file and its temp file kept.
        assertEquals(16, mismatch.status);
        assertEquals(2, mismatch.error);
        assertFalse(mismatch.destination.exists() || mismatch.tempFile.exists());
        assertEquals(16, missing.status);
        assertEquals(7, missing.error);
        assertEquals(16, cancelled.status);
        assertFalse(cancelled.destination.exists());
        assertTrue(cancelled.tempFile.exists());
        assertEquals("Download failed", text(notification(request.getFailedNotificationId())));
        assertNull(notification(request.id));
    }

    private AlertDialog showManageDialog(Intent intent) {
        ActivityController<DownloadDialogActivity> controller =
                Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogActivityFromTheNotificationCancelsARunningDownloadAndOpensAFinishedOne() throws Exception {
        serve("d.txt", 40000);
        Download running = download("d.txt");
        DownloadRequest request = new DownloadRequest(running);
        hold = event -> event instanceof DownloadStartedEvent;
        Thread thread = Downloader.INSTANCE.download(context, request);
        assertTrue(held.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        // The ongoing notification's content intent carries the request id under
        // download_request_id, and starting the dialog activity with that intent shows the running
        // download's rows.
        Intent intent = shadowOf(notification(request.id).contentIntent).getSavedIntent();
        assertEquals(request.id, intent.getIntExtra("download_request_id", 0));
        AlertDialog dialog = showManageDialog(intent);
        assertEquals("d.txt", row(dialog, IdRes2.textFilename));
        assertEquals("http://files.example/d.txt", row(dialog, IdRes2.textUri));
        assertEquals(running.destination.getAbsolutePath(), row(dialog, IdRes2.textPath));
        // On a running download the positive button cancels it, and finish then releases the
        // thread so the job can end as cancelled.
        click(dialog);
        finish(thread);
        assertTrue(running.cancelled);
        assertFalse(running.destination.exists());

        Download done = download("e.txt");
        Files.write(done.destination.toPath(), new byte[] {'e'});
        // With status 8 and the file in place, the dialog's positive button becomes Open.
        done.status = 8;
        dialog = showManageDialog(new Intent(context, DownloadDialogActivity.class).putExtra("download", done));
        assertEquals("Open", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(done.destination), view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void progressDialogShowsARunningDownloadsProgress() throws Exception {
        serve("f.bin", 100 * 1024);
        Download download = download("f.bin");
        download.bufferSize = 1024;
        DownloadRequest request = new DownloadRequest(download);
        // Holds once progress reaches 50, so the dialog opens in the middle of the download.
        hold = event -> event instanceof DownloadProgressEvent && ((DownloadProgressEvent) event).download.progress >= 50;
        Thread thread = Downloader.INSTANCE.download(context, request);
        assertTrue(held.await(10, TimeUnit.SECONDS));

        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup, so the host activity is created with it.
        host.get().setTheme(R.style.Downloader_DialogHost);
        // The dialog is given the download that Downloader holds under the request id.
        DownloadProgressDialog.showProgress(host.setup().get(), Downloader.getDownload(request.id));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberProgressBar bar = dialog.findViewById(IdRes2.progressBar);
        assertEquals(download.progress, bar.getProgress());
        assertTrue(bar.getProgress() >= 50 && bar.getProgress() < 100);
        assertEquals("f.bin", row(dialog, IdRes2.downloadName));
        assertTrue(row(dialog, IdRes2.downloadStatus).startsWith(download.progress + "% "));

        finish(thread);
        // After release the same bar reaches 100, and the dialog is no longer showing once the
        // download ends.
        assertEquals(100, bar.getProgress());
        assertFalse(dialog.isShowing());
        host.destroy();
    }
}

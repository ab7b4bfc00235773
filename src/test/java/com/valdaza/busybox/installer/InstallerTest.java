/*
 * Runs the installer's pages against a local FileServer serving a busybox.js version list, with a
 * real busybox binary as the download. setUp skips the class unless PATH starts with XBIN, empties
 * and recreates XBIN, writes the version list and saves XBIN as the custom install location;
 * tearDown stops the server and empties XBIN again. Pages are reached through
 * BusyboxFragment.getData, 0 being the applet list and 1 the installer. Work done on other threads
 * is awaited with waitFor, which fails if the condition is still false when Idle.until gives up
 * after 10 s. Assertions read the pages' fields and the files left in XBIN.
 */
package com.valdaza.busybox.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.valdaza.busybox.installer.util.Helpers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.FileServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The installer app's jobs from the launcher: Debian's busybox is served as the download and
 * installed for real, through stubs/bin/su, to the custom location. That is XBIN, the folder
 * the pom's installer execution puts first on PATH (as a device has /system/xbin);
 * stubs/nobusybox/busybox hides the machine's own busybox behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest {

    /**
     * The host's busybox binary, copied in either as the served download or as a hand-installed
     * copy.
     */
    private static final File DEBIAN_BUSYBOX = new File("/bin/busybox");
    /**
     * Made absolute so it can match the PATH prefix and the location text the app shows.
     */
    private static final File XBIN = new File("target/xbin").getAbsoluteFile();
    /**
     * The second version entry's URL; served() maps it to a server file by dropping the scheme and
     * host.
     */
    private static final String SERVED = "http://files.example/misc/busybox/BusyBox_v1.35.0";
    /**
     * Two binaries make the version spinner count 2; with spin_position 1 the spinner selects the
     * second, "BusyBox v1.35.0", and latest_version 1350 is saved as last_busybox_version.
     */
    private static final String BUSYBOX_JS = "{\"spin_position\": 1, \"latest_version\": 1350, \"binaries\": ["
            + "{\"name\": \"zip\", \"url\": \"http://files.example/misc/busybox/zip\", \"binary\": \"zip\"},"
            + "{\"name\": \"BusyBox v1.35.0\", \"url\": \"" + SERVED + "\", \"binary\": \"busybox\"}]}";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private FileServer server;

    @Before
    public void setUp() throws IOException {
        // Only the pom's installer execution has this PATH; elsewhere root code would take the
        // machine's own busybox for an installed one and remove it.
        assumeTrue(System.getenv("PATH").startsWith(XBIN.getPath() + ":"));
        // Removes anything a previous run left, so mkdirs must then succeed on a missing folder.
        clean(XBIN);
        assertTrue(XBIN.mkdirs());
        server = FileServer.start(temp.newFolder("www"));
        write(server.file("files.example", "/misc/busybox/busybox.js"), BUSYBOX_JS);
        // Marks the app as already loaded once and points the custom install location at XBIN.
        prefs().edit().putBoolean("first_load", false)
                .putString("custom_install_location", XBIN.getPath()).commit();
    }

    @After
    public void tearDown() {
        // JUnit runs tearDown even when assumeTrue stops setUp early, so the server may still be
        // null.
        if (server != null) server.stop();
        clean(XBIN);
    }

    @Test
    public void appletsPageListsTheInstalledAppletsAndSearchFiltersThem() throws Exception {
        installByHand();
        BusyboxActivity activity = launch();
        installer();
        // Page 0 is the applet list, filled from the installed binary on another thread; more than
        // 100 applets shows it came from the real busybox.
        AppletList applets = (AppletList) BusyboxFragment.getData(0);
        waitFor(() -> applets.mApplets.size() > 100);
        assertEquals(applets.mApplets.size(), applets.mAdapter.getCount());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle();
        // On the applet page the title bar's first button is shown, and clicking it opens the
        // search bar.
        assertEquals(View.VISIBLE, activity.mTitleBar.mBtn01.getVisibility());
        activity.mTitleBar.mBtn01.performClick();
        assertTrue(activity.mTitleBar.isSearchBarVisible());
        // The query is upper case while every listed name must contain "mkd", so filtering ignores
        // case; it must keep some applets but not all.
        activity.mTitleBar.mSearchBar.setText("MKD");
        assertTrue(applets.mAdapter.getCount() > 0);
        assertTrue(applets.mAdapter.getCount() < applets.mApplets.size());
        for (HashMap<String, String> applet : applets.mListItems) {
            assertTrue(applet.get("name"), applet.get("name").contains("mkd"));
        }
    }

    @Test
    public void installerPageShowsTheSystemInfo() throws Exception {
        installByHand();
        launch();
        BusyboxInstaller installer = installer();
        // "Location: " plus the folder busybox was found in, here XBIN.
        assertEquals("Location: " + XBIN.getPath(), text(installer.mTvBusyboxLocation));
        // The pattern accepts any version of the form v1.x.y with numeric parts.
        assertTrue(text(installer.mTvBusyboxVersion), text(installer.mTvBusyboxVersion).matches("Version: v1\\.\\d+\\.\\d+"));
        assertTrue(text(installer.mTvSystemStorage).startsWith("Free space: "));
        assertEquals("Model: " + Build.MODEL, text(installer.mTvPhoneModel));
        assertEquals("ROM: " + Build.DISPLAY, text(installer.mTvRomVersion));
    }

    @Test
    public void versionsComeFromTheServer() throws Exception {
        launch();
        BusyboxInstaller installer = installer();
        // Count, selection and last_busybox_version all come from the served busybox.js.
        assertEquals(2, installer.mSpinBusyboxVersions.getCount());
        assertEquals("BusyBox v1.35.0", installer.mSpinBusyboxVersions.getSelectedItem());
        assertEquals(1350, prefs().getInt("last_busybox_version", 0));
    }

    @Test
    public void versionsFallBackToTheBuiltInListWhenTheServerIsDown() throws Exception {
        server.stop();
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        launch();
        BusyboxInstaller installer = installer();
        // The built-in list has 20 versions, with BusyBox v1.20 selected.
        assertEquals(20, installer.mSpinBusyboxVersions.getCount());
        assertEquals("BusyBox v1.20", installer.mSpinBusyboxVersions.getSelectedItem());
    }

    @Test
    public void installDownloadsInstallsAndLinksTheServedBusybox() throws Exception {
        serveBusybox();
        launch();
        BusyboxInstaller installer = installer();
        AppletList applets = (AppletList) BusyboxFragment.getData(0);
        chooseCustomLocation(installer, XBIN.getPath());

        installer.mInstallButton.performClick();
        // The result dialog's msg view appears once the download and install threads end.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        assertEquals("BusyBox v1.35.0 was installed.", text(ShadowDialog.getLatestDialog().findViewById(R.id.msg)));
        assertInstalledAndLinked();
        assertEquals("Location: " + XBIN.getPath(), text(installer.mTvBusyboxLocation));
        // The applet list reloads from the new binary, and the install button is enabled again.
        waitFor(() -> applets.mApplets.size() > 100);
        assertTrue(installer.mInstallButton.isEnabled());
    }

    @Test
    public void aDownloadThatDoesNotRunFailsTheInstall() throws Exception {
        // The served download is a script that exits 1, so it downloads but does not run as
        // busybox, and no location is found.
        write(served(), "exit 1\n");
        launch();
        BusyboxInstaller installer = installer();
        chooseCustomLocation(installer, XBIN.getPath());
        installer.mInstallButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        assertEquals("BusyBox v1.35.0 could not be installed.", text(ShadowDialog.getLatestDialog().findViewById(R.id.msg)));
        assertEquals("Location: N/A", text(installer.mTvBusyboxLocation));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        BusyboxActivity activity = launch();
        BusyboxInstaller installer = installer();
        chooseCustomLocation(installer, XBIN.getPath());
        // Holds the slow server's response midway until cancel has been clicked.
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // Declares 200000 bytes but sends 20000 first, so progress stops at 20000 / 200000 =
            // 10% until the latch opens.
            exchange.sendResponseHeaders(200, 200000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[20000]);
            out.flush();
            try {
                cancelled.await();
                // After release the rest is sent; errors on a connection the app has dropped are
                // ignored.
                out.write(new byte[180000]);
            } catch (InterruptedException | IOException ignored) {
            }
            exchange.close();
        });
        slow.start();
        // Routes the download to the slow server through the http.proxyPort setting.
        System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
        try {
            installer.mInstallButton.performClick();
            TitleBar titleBar = activity.mTitleBar;
            // While the download runs, the progress bar is shown and install is disabled.
            waitFor(() -> text(titleBar.mPbarPerc).equals("10%"));
            assertEquals(View.VISIBLE, titleBar.mPbarLayout.getVisibility());
            assertFalse(installer.mInstallButton.isEnabled());

            // Cancel is clicked while the download is stalled; opening the latch afterwards only
            // lets the server handler finish.
            titleBar.mBtnCancel.performClick();
            cancelled.countDown();
            waitFor(() -> titleBar.mPbarLayout.getVisibility() == View.GONE);
            assertTrue(installer.mInstallButton.isEnabled());
            assertEquals(View.GONE, titleBar.mPbarSpinner.getVisibility());
            // Cancelling leaves no busybox in XBIN.
            assertFalse(new File(XBIN, "busybox").exists());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void aDownloadErrorShowsItsDialog() throws Exception {
        launch();
        BusyboxInstaller installer = installer();
        chooseCustomLocation(installer, XBIN.getPath());
        installer.mInstallButton.performClick();
        // Nothing is served at the download path here, so the download fails; the install button
        // coming back enabled marks the end.
        waitFor(installer.mInstallButton::isEnabled);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("BusyBox v1.35.0 could not be downloaded. Check your internet connection.",
                text(dialog.findViewById(android.R.id.message)));
    }

    @Test
    public void customLocationMustBeAnExistingFolder() throws Exception {
        launch();
        BusyboxInstaller installer = installer();
        // A missing path is refused with a toast, the spinner falls back to position 0, and the
        // saved location stays XBIN.
        File missing = new File(temp.getRoot(), "missing");
        chooseCustomLocation(installer, missing.getPath());
        assertEquals(missing.getPath() + " is not a folder", ShadowToast.getTextOfLatestToast());
        assertEquals(0, installer.mSpinInstallLocations.getSelectedItemPosition());
        assertEquals(XBIN.getPath(), prefs().getString("custom_install_location", ""));

        // An existing folder is saved, kept in mCustomInstallLoc, and the custom entry at position
        // 2 stays selected.
        String folder = temp.newFolder("bin").getPath();
        chooseCustomLocation(installer, folder);
        assertEquals(folder, prefs().getString("custom_install_location", ""));
        assertEquals(folder, installer.mCustomInstallLoc);
        assertEquals(2, installer.mSpinInstallLocations.getSelectedItemPosition());
    }

    @Test
    public void advancedInstallLinksTheCheckedApplets() throws Exception {
        serveBusybox();
        BusyboxActivity activity = launch();
        BusyboxInstaller installer = installer();
        chooseCustomLocation(installer, XBIN.getPath());
        // Clicking the advanced text checks its box, so install opens AdvancedInstaller instead of
        // installing directly.
        installer.mCbAdvInstallerText.performClick();
        assertTrue(installer.mAdvInstallCheckBox.isChecked());
        installer.mInstallButton.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedInstaller.class.getName(), intent.getComponent().getClassName());

        // Built from that intent, AdvancedInstaller titles itself with the chosen version and
        // lists the downloaded binary's applets.
        AdvancedInstaller advanced = Robolectric.buildActivity(AdvancedInstaller.class, intent).setup().get();
        assertEquals("BusyBox v1.35.0", text(advanced.findViewById(R.id.title)));
        ListView list = advanced.findViewById(R.id.List);
        assertTrue(list.getCount() > 100);
        String first = text(list.getChildAt(0).findViewById(R.id.text1));
        // Clicking the first row's checkbox leaves that applet out, so it gets no link in XBIN
        // while ls still does.
        list.getChildAt(0).findViewById(R.id.CheckBox).performClick();
        advanced.findViewById(R.id.btn_install).performClick();
        // The toast names the full path of the installed binary.
        assertEquals(new File(XBIN, "busybox").getPath() + " was installed.", ShadowToast.getTextOfLatestToast());
        assertInstalledAndLinked();
        assertFalse(new File(XBIN, first).exists());
        assertEquals("Location: " + XBIN.getPath(), text(installer.mTvBusyboxLocation));
        AppletList applets = (AppletList) BusyboxFragment.getData(0);
        waitFor(() -> applets.mApplets.size() > 100);

        // a process restored with this screen on top has built none of the pages
        Arrays.fill((Object[]) ReflectionHelpers.getStaticField(BusyboxFragment.class, "sData"), null);
        // With the static page data emptied, install on the restored screen finishes the activity.
        AdvancedInstaller restored = Robolectric.buildActivity(AdvancedInstaller.class, intent).setup().get();
        restored.findViewById(R.id.btn_install).performClick();
        assertTrue(restored.isFinishing());
    }

    @Test
    public void removeBusyboxFromThePreferences() throws Exception {
        installByHand();
        launch();
        BusyboxInstaller installer = installer();
        assertEquals("Location: " + XBIN.getPath(), text(installer.mTvBusyboxLocation));

        BusyboxPreferences preferences = Robolectric.buildActivity(BusyboxPreferences.class).setup().get();
        PreferenceScreen screen = preferences.getPreferenceScreen();
        // delete_busybox asks for confirmation; the positive button removes the binary and a toast
        // reports "BusyBox removed".
        screen.findPreference("delete_busybox").performClick(screen);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove the installed BusyBox binary?", text(confirm.findViewById(android.R.id.message)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "BusyBox removed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(XBIN, "busybox").exists());
        // The installer page is refreshed to N/A for both location and version.
        assertEquals("Location: N/A", text(installer.mTvBusyboxLocation));
        assertEquals("Version: N/A", text(installer.mTvBusyboxVersion));

        // one busybox removed and one left that "which" does not find: removal ends as failed
        File found = new File(XBIN, "found");
        write(found, "");
        File left = new File(XBIN, "busybox");
        // The stub answers only "which", echoing found's path while that file exists, and "rm",
        // deleting its arguments; any other applet does nothing.
        write(left, "#!/bin/sh\ncase $1 in which) [ -e " + found + " ] && echo " + found + ";; rm) shift; rm \"$@\";; esac\n");
        assertTrue(left.setExecutable(true));
        // removeBusybox runs on its own thread through a FutureTask, and get waits at most 20 s
        // for its result.
        FutureTask<Boolean> removal = new FutureTask<>(Helpers::removeBusybox);
        new Thread(removal).start();
        // It must return false and still have deleted found.
        assertFalse(removal.get(20, TimeUnit.SECONDS));
        assertFalse(found.exists());
    }

    private static BusyboxActivity launch() {
        return Robolectric.buildActivity(BusyboxActivity.class).setup().get();
    }

    /** The installer page once it has loaded. */
    private static BusyboxInstaller installer() throws InterruptedException {
        // getData(1) is the installer page; its scroll view turns visible once loading ends.
        waitFor(() -> BusyboxFragment.getData(1) != null
                && ((BusyboxInstaller) BusyboxFragment.getData(1)).mScrollView.getVisibility() == View.VISIBLE);
        return (BusyboxInstaller) BusyboxFragment.getData(1);
    }

    /** Picks the location spinner's custom entry and saves the path in its dialog. */
    private static void chooseCustomLocation(BusyboxInstaller installer, String path) {
        // Position 2 is the custom entry; selecting it opens the path dialog, which shows after
        // one looper pass.
        installer.mSpinInstallLocations.setSelection(2);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditTextDialogEntry)).setText(path);
        dialog.findViewById(R.id.Btn_Save).performClick();
        idle();
    }

    private void serveBusybox() throws IOException {
        Files.copy(DEBIAN_BUSYBOX.toPath(), served().toPath());
    }

    /** The file the version list's busybox is downloaded from. */
    private File served() {
        return server.file("files.example", SERVED.substring("http://files.example".length()));
    }

    /** A busybox already installed in XBIN. */
    private static void installByHand() throws IOException {
        // COPY_ATTRIBUTES keeps the binary's executable mode.
        Files.copy(DEBIAN_BUSYBOX.toPath(), new File(XBIN, "busybox").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
    }

    /** busybox is in XBIN, set-uid and executable (4755), and ls links to it. */
    private static void assertInstalledAndLinked() throws IOException {
        // unix:mode also holds file-type bits; masking with 07777 keeps set-uid, set-gid, sticky
        // and permission bits, which must equal 04755.
        assertEquals(04755, ((Integer) Files.getAttribute(new File(XBIN, "busybox").toPath(), "unix:mode")) & 07777);
        assertTrue(Files.isSymbolicLink(new File(XBIN, "ls").toPath()));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idle.until returns quietly at its limit, so the condition is checked once more and a
        // false one fails the test.
        Idle.until(done);
        assertTrue(done.getAsBoolean());
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void clean(File folder) {
        File[] files = folder.listFiles();
        // listFiles is null when the folder is missing; only direct children are deleted before
        // the folder itself.
        if (files != null) for (File file : files) file.delete();
        folder.delete();
    }
}

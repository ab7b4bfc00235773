/*
 * Robolectric tests that drive the scripts page of BusyboxActivity and the boot path from end to
 * end, against the real ScripterDB in the test application's storage and, where a download is
 * needed, a local FileServer. launch seeds the database, writes first_load as false, starts the
 * activity and polls until page 2's Scripter is published through BusyboxFragment.getData(2) with
 * a non-empty adapter. The tests then act through the list, the manage dialog and EditScript, and
 * check both the adapter and the stored rows through rowId and field. waitFor mixes main-looper
 * idling with short sleeps, because loads and script runs finish on worker threads and post their
 * results back to the main thread.
 */
package com.valdaza.busybox.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valdaza.busybox.installer.service.BootService;
import com.valdaza.busybox.installer.service.NewsReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FileServer;

/** The scripts page (page 2 of BusyboxActivity) and the scripts run at boot. */
@RunWith(RobolectricTestRunner.class)
public class ScripterTest {

    /**
     * A fresh directory for each test, used as the FileServer root and as the target of the files
     * that boot scripts write.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLoadFillsTheListFromTheScriptsServerSortedByName() throws Exception {
        File root = tmp.newFolder();
        // Laid out as host, then path, under the server root, so that the URLs built from base
        // resolve into this folder.
        File dir = new File(root, "scripts.example/misc/scripts");
        dir.mkdirs();
        String base = "http://scripts.example/misc/scripts/";
        // Three entries, of which only zeta and Alpha are promoted; h.sh is never written, and the
        // expected list holds just the two promoted names with Alpha first.
        Files.writeString(new File(dir, "scripts.js").toPath(), "{\"scripts\":["
                + "{\"name\":\"zeta\",\"url\":\"" + base + "z.sh\",\"promoted\":true},"
                + "{\"name\":\"hidden\",\"url\":\"" + base + "h.sh\",\"promoted\":false},"
                + "{\"name\":\"Alpha\",\"url\":\"" + base + "a.sh\",\"promoted\":true}]}");
        Files.writeString(new File(dir, "a.sh").toPath(), "echo alpha");
        Files.writeString(new File(dir, "z.sh").toPath(), "echo zeta");
        FileServer server = FileServer.start(root);
        try {
            Scripter scripter = launch();
            assertEquals(Arrays.asList("Alpha", "zeta"), names(scripter));
            // The commands come from the downloaded a.sh, not from the index.
            assertEquals("echo alpha", scripter.mScripts.get(0).getCommands());
            View row = scripter.mAdapter.getView(0, null, null);
            assertEquals("Alpha", ((TextView) row.findViewById(R.id.ScriptName)).getText().toString());
            // A freshly loaded script has no last-run time and is not set at boot, so both row
            // indicators stay hidden.
            assertEquals(View.GONE, row.findViewById(R.id.ScriptDate).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.setAtBoot).getVisibility());
        } finally {
            // In finally, so the server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void firstLoadWithoutTheServerFillsTheBuiltInDefaults() {
        // No server is running here, so the list is expected to fall back to the built-in
        // defaults.
        Scripter scripter = launch();
        assertEquals(Arrays.asList("Mount Read-Only", "Mount Read/Write", "Power Off", "Reboot",
                "Reboot Recovery", "View CPU Info"), names(scripter));
        // The first default after sorting is "Mount Read-Only", so its commands must not ask for a
        // read/write mount.
        assertFalse(scripter.mScripts.get(0).getCommands().contains("rw"));
    }

    @Test
    public void addButtonOpensEditScriptWhichRefusesAnEmptyNameAndSavesANewScript() {
        // One seeded script, "b", lets launch finish; the new "a" should then sort before it.
        Scripter scripter = launch(new String[] {"b", "echo b"});
        BusyboxActivity activity = BusyboxActivity.getActivity();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        assertEquals(View.VISIBLE, activity.mTitleBar.mBtn01.getVisibility());
        activity.mTitleBar.mBtn01.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditScript.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isNewScript", false));

        // Robolectric only records started activities, so EditScript is built by hand from the
        // captured intent.
        EditScript edit = Robolectric.buildActivity(EditScript.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.ScriptCommandsEt)).setText("echo a");
        edit.findViewById(R.id.Btn_Save).performClick();
        // Commands without a name are refused with a toast, and the editor stays open.
        assertEquals(app.getString(R.string.scripter_error_no_name), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.ScriptNameEt)).setText("a");
        edit.findViewById(R.id.Btn_Save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList("a", "b"), names(scripter));
        // The row at position 0 must be the newly stored database row, not a copy only in memory.
        assertEquals(scripter.mScripts.get(0).getRowId(), rowId("a"));
    }

    @Test
    public void manageDialogSetsAtBootEditsAndDeletes() {
        Scripter scripter = launch(new String[] {"a", "echo a"}, new String[] {"b", "echo b"});
        BusyboxActivity activity = BusyboxActivity.getActivity();

        ListView manage = openManageDialog(0);
        // Item positions are fixed: 0 Run, 1 Edit, 2 Delete, 3 Run at boot.
        assertEquals(Arrays.asList("Run", "Edit", "Delete", "Run at boot"), texts(manage.getAdapter()));
        manage.performItemClick(null, 3, 3);
        // field reads columns as text, so the set-on-boot flag is compared as "1".
        assertEquals("1", field(rowId("a"), ScripterDB.INDEX_SET_ON_BOOT));
        View row = scripter.mAdapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.setAtBoot).getVisibility());

        manage = openManageDialog(0);
        // Once the script is set, the fourth item's label toggles to its opposite.
        assertEquals("Don't run at boot", texts(manage.getAdapter()).get(3));
        manage.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditScript.class.getName(), intent.getComponent().getClassName());
        assertEquals("a", intent.getStringExtra("name"));
        assertEquals("echo a", intent.getStringExtra("commands"));
        assertFalse(intent.getBooleanExtra("isNewScript", true));
        EditScript edit = Robolectric.buildActivity(EditScript.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.ScriptCommandsEt)).setText("echo c");
        edit.findViewById(R.id.Btn_Save).performClick();
        assertEquals("echo c", scripter.mScripts.get(0).getCommands());
        assertEquals("echo c", field(rowId("a"), ScripterDB.INDEX_COMMANDS));

        openManageDialog(0).performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("b"), names(scripter));
        // After Delete the name no longer matches any row, so rowId falls back to -1.
        assertEquals(-1, rowId("a"));
    }

    @Test
    public void runWritesTmpShRunsItWithTheChosenShellAndShowsTheDetails() throws Exception {
        // The commands echo $BASH_VERSION, which is set only under bash, so the output proves that
        // this preference chose the shell.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("scripter_use_bash_shell", true).commit();
        String commands = "echo \"out $BASH_VERSION\"; echo oops >&2";
        Scripter scripter = launch(new String[] {"a", commands});

        openManageDialog(0).performItemClick(null, 0, 0);
        // getLastRunTime stays -1 until the worker thread has finished the run and updated the
        // script.
        waitFor(() -> scripter.mScripts.get(0).getLastRunTime() != -1);
        // The commands are written verbatim to tmp.sh in the app's files directory before being
        // run.
        assertEquals(commands, Files.readString(new File(app.getFilesDir(), "tmp.sh").toPath()));
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("a", text(details, R.id.TITLEBAR_TEXT));
        assertEquals(app.getString(R.string.dm_script_success), text(details, R.id.script_details));
        // The pattern needs a digit after "out ", which fails if the version variable came out
        // empty, as under a non-bash shell.
        assertTrue(text(details, R.id.script_output), text(details, R.id.script_output).matches("out \\d.+"));
        // Standard error is shown apart from standard output.
        assertEquals("oops", text(details, R.id.script_errors));
        assertNotEquals("-1", field(rowId("a"), ScripterDB.INDEX_LAST_RUNTIME));
        View row = scripter.mAdapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ScriptDate).getVisibility());
    }

    @Test
    public void bootCompletedSchedulesTheNewsAndRunsTheScriptsSetOnBoot() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("check_at_boot_for_new_versions", false)
                .putBoolean("scripter_use_bash_shell", true).commit();
        // Each boot script redirects into one of these files, so whether a file exists shows
        // whether its script ran.
        File onBoot = new File(tmp.getRoot(), "on-boot");
        File notOnBoot = new File(tmp.getRoot(), "not-on-boot");
        ScripterDB db = new ScripterDB(app).open(true);
        // The third argument, -1, means never run; the fourth, 1, sets the script at boot, and 0
        // leaves it off.
        db.createScript("at boot", "echo \"$BASH_VERSION\" > " + onBoot, -1, 1);
        db.createScript("by hand", "echo x > " + notOnBoot, -1, 0);
        db.close();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // The scheduled alarm holds a PendingIntent, so the shadow unwraps it to reach the intent
        // it fires.
        Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NewsReceiver.class.getName(), alarm.getComponent().getClassName());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), service.getComponent().getClassName());

        // The started service is only recorded, so it is created and given a start command here by
        // hand.
        Robolectric.buildService(BootService.class, service).create().startCommand(0, 1);
        // The boot run happens off the main thread; its finish is observed through the row's
        // last-runtime column.
        waitFor(() -> !"-1".equals(field(rowId("at boot"), ScripterDB.INDEX_LAST_RUNTIME)));
        assertTrue(Files.readString(onBoot.toPath()).matches("\\d.+\\s*"));
        assertFalse(notOnBoot.exists());
        // The script not set at boot must keep its never-run value of -1.
        assertEquals("-1", field(rowId("by hand"), ScripterDB.INDEX_LAST_RUNTIME));
    }

    /** Starts the launcher on a database holding the given {name, commands} scripts, or none. */
    private Scripter launch(String[]... scripts) {
        // Written before the activity starts, so the first-load path is not taken.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_load", false).commit();
        if (scripts.length > 0) {
            ScripterDB db = new ScripterDB(app).open(true);
            // Each seeded script starts never run (-1) and not set at boot (0).
            for (String[] s : scripts) db.createScript(s[0], s[1], -1, 0);
            db.close();
        }
        Robolectric.buildActivity(BusyboxActivity.class).setup();
        // launch needs at least one script to appear, from the seed, the server or the defaults;
        // otherwise waitFor fails with "timed out".
        waitFor(() -> BusyboxFragment.getData(2) != null && ((Scripter) BusyboxFragment.getData(2)).mAdapter.getCount() > 0);
        return (Scripter) BusyboxFragment.getData(2);
    }

    /** Taps the row at this position of the scripts page; returns the manage dialog's list. */
    private static ListView openManageDialog(int position) {
        BusyboxActivity activity = BusyboxActivity.getActivity();
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // which finds the live scripts page.
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
        ((ListView) page.findViewById(R.id.List)).performItemClick(null, position, position);
        idle();
        // The tap opens the manage dialog, which is the latest dialog shown.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.List);
    }

    private static List<String> names(Scripter scripter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < scripter.mAdapter.getCount(); i++) names.add(scripter.mAdapter.getItem(i).getName());
        return names;
    }

    private static List<String> texts(ListAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated fresh and read through its text1 view, giving the labels in
            // adapter order.
            texts.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.text1)).getText().toString());
        }
        return texts;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The row id of the script with this name, or -1. */
    private int rowId(String name) {
        ScripterDB db = new ScripterDB(app).open(false);
        Cursor c = db.fetchAllScripts();
        int id = -1;
        while (c.moveToNext()) if (name.equals(c.getString(ScripterDB.INDEX_SCRIPT_NAME))) id = c.getInt(ScripterDB.INDEX_ROWID);
        c.close();
        db.close();
        return id;
    }

    /** A column of the script's row, as text. */
    private String field(int rowId, int column) {
        ScripterDB db = new ScripterDB(app).open(false);
        Cursor c = db.fetchScript(rowId);
        // getString returns numeric columns as text, which is why callers compare values such as
        // "1" and "-1".
        String value = c.getString(column);
        c.close();
        db.close();
        return value;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's worker threads have brought the condition about. */
    private static void waitFor(BooleanSupplier condition) {
        // A 20-second deadline bounds how long the worker threads may take.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            // Checked right after idling, so results the workers posted to the main thread are
            // already applied.
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A 20 ms pause gives the worker threads time to progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}

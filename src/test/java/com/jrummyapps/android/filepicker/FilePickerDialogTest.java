/*
 * Exercises the open-with sheet that FilePickerDialog shows for a temporary text file under
 * Robolectric, with fake apps registered in the shadow package manager through app(). Each test
 * shows the dialog on the activity built in setUp, runs the main looper so the dialog fragment
 * attaches, then finds the sheet and reads its ListView as package names with "|" for section
 * headers. Choosing a row, toggling to sharing, picking another type or opening properties is
 * checked through the intents the shadow application records and through RecentAppStore and
 * Preferences state.
 */
package com.jrummyapps.android.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.prefs.Preferences;

import com.jrummyapps.android.files.LocalFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The open-with sheet on a text file, with a few apps registered for it in the package manager.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogTest {

    /**
     * A fresh folder per test, deleted afterwards, so notes.txt never carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity host;
    private LocalFile file;

    @Before
    public void setUp() throws Exception {
        // newFile creates the empty file on disk, so the sheet works on a file that exists.
        file = new LocalFile(tmp.newFile("notes.txt"));
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the dialog.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Registers an app whose one activity handles the action for the type. */
    private static ComponentName app(String pkg, String action, String type) throws Exception {
        // Apps go into the application's shadow package manager, so intent lookups later in the
        // same test see them.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The class name is the package plus ".Main", which is why the stored preference later
        // reads "a.viewer:a.viewer.Main".
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataType(type);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    private static void idle() {
        // Advancing the paused main looper two seconds runs posted and delayed work, such as the
        // fragment transaction that attaches the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private FileIntentPickerSheetView sheet() {
        idle();
        // This is the framework fragment manager, matching android.app.DialogFragment; the tag
        // must be the one show() commits under.
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag("FileIntentPickerDialog");
        // The sheet is found as the parent of sliding_layout, so this cast holds only while
        // sliding_layout sits directly inside the sheet view.
        return (FileIntentPickerSheetView) dialog.getDialog()
                .findViewById(com.valdaza.busybox.installer.R.id.sliding_layout).getParent();
    }

    /** The rows: each app's package, "|" for a section header. */
    private static List<String> rows(FileIntentPickerSheetView sheet) {
        ListAdapter adapter = ((ListView) sheet.findViewById(android.R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Anything that is not a ResolveInfo counts as a header, so [recent, editor, header,
            // other] reads as ["b.viewer", "com.valdaza.busybox.installer", "|", "a.viewer"].
            rows.add(item instanceof ResolveInfo ? ((ResolveInfo) item).activityInfo.packageName : "|");
        }
        return rows;
    }

    /**
     * With a null view, row serves as both position and id; it must be a row the adapter has.
     */
    private static void tap(FileIntentPickerSheetView sheet, int row) {
        ((ListView) sheet.findViewById(android.R.id.list)).performItemClick(null, row, row);
    }

    private static ImageView icon(ListView list) {
        // The first child exists only after the list has laid out its rows.
        return list.getChildAt(0).findViewById(FilePickerIds.ID_ICON);
    }

    private static Intent started() {
        // Each call takes the next intent off the shadow's queue, or returns null once it is
        // empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensWithAnAppAndAlwaysRemembersIt() throws Exception {
        ComponentName a = app("a.viewer", Intent.ACTION_VIEW, "text/plain");
        ComponentName b = app("b.viewer", Intent.ACTION_VIEW, "text/plain");
        // Marking b.viewer as last opened is what puts it first among the suggestions.
        RecentAppStore.getInstance().setLastOpened(file, b);

        FilePickerDialog.newBuilder(file).show(host);
        FileIntentPickerSheetView sheet = sheet();
        // the recent app and this app's text editor are suggested, above the others' section
        assertEquals(List.of("b.viewer", "com.valdaza.busybox.installer", "|", "a.viewer"), rows(sheet));
        // each app's icon is loaded from its "cmp:" Uri
        ListView list = sheet.findViewById(android.R.id.list);
        // (Picasso's worker hands on its results after a delay: the clock runs on meanwhile)
        for (int i = 0; i < 200 && icon(list).getDrawable() == null; i++) {
            // The sleep gives Picasso's background thread real time to finish while idleFor
            // delivers what it posts; at most 200 rounds, about four seconds of real time, before
            // the assertion.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(icon(list).getDrawable());

        // Row 3 is a.viewer, just past the header at row 2.
        tap(sheet, 3);
        assertTrue(sheet.findViewById(FilePickerIds.ID_CONFIRM_BUTTON).isEnabled());
        sheet.findViewById(FilePickerIds.ID_CONFIRM_BUTTON).performClick();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(a, intent.getComponent());
        assertEquals(file.getUri(), intent.getData());
        // The file goes out as a content Uri, not a file path.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("text/plain", intent.getType());
        // Confirming records the app in RecentAppStore and in Preferences keyed by MIME type, with
        // a "package:class" value.
        assertEquals(a, RecentAppStore.getInstance().getLastOpened(file));
        assertEquals("a.viewer:a.viewer.Main", Preferences.getInstance().getString("text/plain"));
    }

    @Test
    public void sharesTheFile() throws Exception {
        app("a.viewer", Intent.ACTION_VIEW, "text/plain");
        ComponentName mail = app("m.mail", Intent.ACTION_SEND, "text/plain");

        FilePickerDialog.newBuilder(file).show(host);
        FileIntentPickerSheetView sheet = sheet();
        // The toggle switches to send intents, so only m.mail, registered for ACTION_SEND, stays
        // listed and the view-only a.viewer drops out.
        sheet.findViewById(FilePickerIds.ID_TOGGLE_BUTTON).performClick();
        idle();
        assertEquals(List.of("m.mail"), rows(sheet));

        // Two taps on the same row start the app without the confirm button, as the intent checked
        // next shows.
        tap(sheet, 0);
        tap(sheet, 0);
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(mail, intent.getComponent());
        // When sharing, the Uri travels as EXTRA_STREAM rather than as the intent's data.
        assertEquals(file.getUri(), intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals(mail, RecentAppStore.getInstance().getLastShared(file));
    }

    @Test
    public void opensAsAnotherType() throws Exception {
        app("a.viewer", Intent.ACTION_VIEW, "text/plain");
        app("p.player", Intent.ACTION_VIEW, "audio/*");

        FilePickerDialog.newBuilder(file).show(host);
        // The action button opens OpenAsDialog, an AlertDialog whose view is a ListView of types.
        sheet().findViewById(FilePickerIds.ID_ACTION_BUTTON).performClick();
        idle();
        DialogFragment openAs = (DialogFragment) host.getFragmentManager().findFragmentByTag("OpenAsDialog");
        ListView types = (ListView) shadowOf((AlertDialog) openAs.getDialog()).getView();
        assertEquals(6, types.getAdapter().getCount());
        types.performItemClick(null, 1, 1);

        // sheet() idles first, so the list is read after the reload.
        assertEquals(List.of("p.player"), rows(sheet()));
    }

    @Test
    public void showsTheFileProperties() throws Exception {
        FilePickerDialog.newBuilder(file).show(host);
        sheet().findViewById(FilePickerIds.ID_PROPERTIES_BUTTON).performClick();
        Intent intent = started();
        // The properties intent is tied to the host's package and carries the LocalFile under the
        // same extra that openListed in FilePropertiesActivityTest sends.
        assertEquals("com.jrummyapps.intent.FILE_PROPERTIES", intent.getAction());
        assertEquals(host.getPackageName(), intent.getPackage());
        assertEquals(file, intent.getParcelableExtra("com.jrummyapps.FILE", LocalFile.class));
    }
}

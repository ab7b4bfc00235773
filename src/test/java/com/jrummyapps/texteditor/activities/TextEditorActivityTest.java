/*
 * Drives TextEditorActivity under Robolectric with real files in a temporary folder. It covers
 * opening from a path, a file Uri, another app's content Uri or the drawer, then editing, saving,
 * save as and the back prompt. It also covers the hex view of binary files, the large-file editor,
 * the launcher setting and storage permission requests. Much of the activity's work lands on the
 * main looper or other threads, so tests idle the looper or poll with Idle.until before reading
 * state. start waits past the ProgressFragment and open feeds a path to start, while shown,
 * codeEditor, dialog and saveAs read or drive what is on screen.
 */
package com.jrummyapps.texteditor.activities;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.Html;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import app.core2.ActivityMonitor;
import app.core2.AppContext;
import app.editor.EditorFragment;
import app.editor.EditorFragment2;
import app.editor.FabMenuFragment;
import app.editor.FileInfoFragment;
import app.editor.LauncherPreferenceFragment;
import app.editor.ProgressFragment;
import app.permission.PermissionManager;
import app.res.ids.Ids;

import com.google.android.material.navigation.NavigationView;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.texteditor.widget.WebEditor;
import com.valdaza.busybox.installer.Idle;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the exact bytes, creating or overwriting the file, so each test controls the content
     * byte for byte.
     */
    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Waits until the fragment container no longer holds a ProgressFragment, so callers see the
     * loaded screen; an empty container also ends the wait.
     */
    private static TextEditorActivity start(Intent intent) throws Exception {
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
        Idle.until(() -> !(shown(activity) instanceof ProgressFragment));
        return activity;
    }

    /**
     * The file's path goes in the "com.jrummyapps.FILE" extra, and a file that doesn't exist yet
     * is passed the same way.
     */
    private static TextEditorActivity open(File file) throws Exception {
        return start(new Intent().putExtra("com.jrummyapps.FILE", file.getPath()));
    }

    /**
     * Looks in the framework fragment manager's container, so it returns null when nothing is
     * shown there.
     */
    private static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(Ids.fragmentContainer);
    }

    /**
     * Throws ClassCastException unless the shown fragment is an EditorFragment.
     */
    private static CodeEditor codeEditor(Activity activity) {
        return ((EditorFragment) shown(activity)).findView(Ids.code_editor);
    }

    /**
     * Idles first so a dialog fragment shown by the last action is attached before the tag lookup;
     * the cast expects an androidx AlertDialog.
     */
    private static AlertDialog dialog(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * String.valueOf turns a null subtitle into "null" rather than throwing, so waits on the
     * subtitle keep polling.
     */
    private static String subtitle(TextEditorActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    /** Picks the directory in the open picker, then saves under the name in the save-as dialog. */
    private static void saveAs(Activity activity, File dir, String name) {
        // Granted, the picker's listing asks for storage without waiting for an answer.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Runs queued work so the picker dialog opened by the save-as action is in the fragment
        // manager before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((DirectoryPickerDialog) activity.getFragmentManager().findFragmentByTag("DirectoryPickerDialog"))
                .onDirectorySelected(new LocalFile(dir));
        // Choosing the folder leads to the save-as dialog, which is fetched by its tag after
        // another idle.
        AlertDialog saveAs = dialog(activity, "SaveAsDialog");
        ((EditText) saveAs.findViewById(Ids.editor_input)).setText(name);
        saveAs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Another app's provider: like most, it answers a query with the display name and size only. */
    public static class OtherAppProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, so tests set the file before
         * the provider is built and queried.
         */
        static File shared;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // There is no _data column, so the editor can't learn a path and has to read the
            // content through openFile.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {shared.getName(), shared.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the shared file read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(shared, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "text/plain"; }
        /**
         * Writes go nowhere: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void withoutAFileTheFabMenuOffersANewFileAndTheFilePicker() throws Exception {
        // An empty intent names no file, which leaves the FAB menu on screen.
        TextEditorActivity activity = start(new Intent());
        assertTrue(shown(activity) instanceof FabMenuFragment);
        activity.findViewById(Ids.fabSecondaryAction).performClick();
        // The secondary action asks another app for content through a result request.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        activity.findViewById(Ids.fabPrimaryAction).performClick();
        // The new editor replaces the menu through queued work, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof EditorFragment);
        assertEquals("untitled", subtitle(activity));
    }

    @Test
    public void opensTheFileOfTheIntentAndAnEditMarksItChanged() throws Exception {
        TextEditorActivity activity = open(write("notes.txt", "hello\nworld\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("hello\nworld\n", codeEditor(activity).getText().toString());
        assertEquals("notes.txt", subtitle(activity));

        codeEditor(activity).getEditor().append("!");
        // A leading asterisk on the subtitle marks unsaved changes.
        assertEquals("*notes.txt", subtitle(activity));
    }

    @Test
    public void opensAFileAnotherAppSharesThroughAProviderWithoutAPathColumn() throws Exception {
        // Set before the provider is created and the activity starts, since both query and
        // openFile read it.
        OtherAppProvider.shared = write("shared.txt", "from another app".getBytes(StandardCharsets.UTF_8));
        // Registered under the authority that the Uri below uses, so the resolver routes the
        // request to it.
        Robolectric.buildContentProvider(OtherAppProvider.class).create("other.app.files");
        TextEditorActivity activity = start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://other.app.files/shared/shared.txt")));
        assertEquals("from another app", codeEditor(activity).getText().toString());
    }

    @Test
    public void theDrawerOpensAPickedFileAndListsItInRecentFiles() throws Exception {
        File file = write("picked.txt", "picked".getBytes(StandardCharsets.UTF_8));
        TextEditorActivity activity = start(new Intent());
        NavigationView nav = activity.findViewById(Ids.navigationView);
        activity.onNavigationItemSelected(nav.getMenu().findItem(Ids.navOpenFile));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the picker request with the chosen file's Uri and RESULT_OK, as a file picker
        // would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Idle.until(() -> shown(activity) instanceof EditorFragment);
        assertEquals("picked", codeEditor(activity).getText().toString());

        // A second activity has to list picked.txt among its recent files, so the recent list
        // outlives the first activity.
        TextEditorActivity other = start(new Intent());
        MenuItem recent = null;
        // Keeps the last item titled picked.txt; items are matched on their title, which is the
        // file name.
        for (MenuItem item : Arrays.asList(menuItems(other))) {
            if (item.getTitle().toString().equals("picked.txt")) recent = item;
        }
        other.onNavigationItemSelected(recent);
        Idle.until(() -> shown(other) instanceof EditorFragment);
        assertEquals("picked", codeEditor(other).getText().toString());
    }

    /**
     * Copies the items of the recent-files submenu into an array, in menu order.
     */
    private static MenuItem[] menuItems(TextEditorActivity activity) {
        NavigationView nav = activity.findViewById(Ids.navigationView);
        android.view.SubMenu recent = nav.getMenu().findItem(Ids.navRecentFiles).getSubMenu();
        MenuItem[] items = new MenuItem[recent.size()];
        for (int i = 0; i < items.length; i++) items[i] = recent.getItem(i);
        return items;
    }

    @Test
    public void saveWritesTheEditAndSaveAndExitFinishes() throws Exception {
        File file = write("save.txt", "one".getBytes(StandardCharsets.UTF_8));
        TextEditorActivity activity = open(file);
        codeEditor(activity).getEditor().append(" two");
        shadowOf(activity).clickMenuItem(Ids.action_save);
        // The asterisk goes once saving is done, so the test waits on the subtitle before reading
        // the file.
        Idle.until(() -> subtitle(activity).equals("save.txt"));
        assertEquals("one two", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        codeEditor(activity).getEditor().append(" three");
        // Save and exit must also write the second edit before the activity finishes.
        shadowOf(activity).clickMenuItem(Ids.action_save_and_exit);
        Idle.until(activity::isFinishing);
        assertEquals("one two three", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void saveAsWritesIntoThePickedFolder() throws Exception {
        File dir = folder.newFolder("copies");
        TextEditorActivity activity = open(write("original.txt", "text".getBytes(StandardCharsets.UTF_8)));
        // Save as opens the directory picker first; the helper then picks the folder and names the
        // copy.
        shadowOf(activity).clickMenuItem(Ids.action_save_as);
        saveAs(activity, dir, "copy.txt");
        File copy = new File(dir, "copy.txt");
        // The copy is awaited by polling for the file rather than checked at once.
        Idle.until(copy::exists);
        assertEquals("text", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // After save as, the subtitle shows the new name.
        assertEquals("copy.txt", subtitle(activity));
    }

    @Test
    public void backWithChangesAsksAndSaveWritesAndFinishes() throws Exception {
        File file = write("back.txt", "a".getBytes(StandardCharsets.UTF_8));
        TextEditorActivity activity = open(file);
        codeEditor(activity).getEditor().append("b");
        activity.onBackPressed();
        // Back with unsaved changes shows the save prompt; its positive button saves the file and
        // then finishes the activity.
        dialog(activity, "SaveFilePromptDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.until(activity::isFinishing);
        assertEquals("ab", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aNewFileIsSavedThroughSaveAs() throws Exception {
        File dir = folder.newFolder("new");
        TextEditorActivity activity = start(new Intent());
        // openNewFile gives an editor with no file behind it.
        activity.openNewFile();
        shadowOf(Looper.getMainLooper()).idle();
        codeEditor(activity).getEditor().setText("fresh");
        activity.onBackPressed();
        // With no file yet, the prompt's save leads into the save-as flow instead of writing
        // directly.
        dialog(activity, "SaveFilePromptDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        saveAs(activity, dir, "fresh.txt");
        File saved = new File(dir, "fresh.txt");
        Idle.until(saved::exists);
        assertEquals("fresh", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aBinaryFileShowsHexLinesThatAreSharedAndHaveProperties() throws Exception {
        // The file is 40 bytes: 0 to 31, then the 8 ASCII bytes of "<b>x</b>" at positions 32 to
        // 39. At 16 bytes a line that makes three lines: bytes 0 to 15, bytes 16 to 31, and the
        // last 8 bytes.
        byte[] bytes = new byte[40];
        for (int i = 0; i < 32; i++) bytes[i] = (byte) i;
        // text in the file that reads as markup
        System.arraycopy("<b>x</b>".getBytes(StandardCharsets.US_ASCII), 0, bytes, 32, 8);
        TextEditorActivity activity = open(write("data.bin", bytes));
        Idle.until(() -> shown(activity) instanceof FileInfoFragment);
        ListView lines = ((FileInfoFragment) shown(activity)).getListView();
        assertEquals(3, lines.getAdapter().getCount());
        assertTrue(lines.getAdapter().getItem(1).toString().contains("101112131415161718191A1B1C1D1E1F"));
        // The items are HTML, and rendering item 2 must show the markup as literal text, so the
        // file's own "<b>" was escaped rather than taken as a tag.
        assertTrue(Html.fromHtml(lines.getAdapter().getItem(2).toString()).toString().contains("<b>x</b>"));

        shadowOf(activity).clickMenuItem(Ids.actionPrint);
        // Print shares the hex dump through a chooser-style intent whose EXTRA_INTENT holds the
        // send intent. Its text starts with the offset 00000000 followed by the first sixteen
        // bytes.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("00000000 000102030405060708090A0B0C0D0E0F"));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("<b>x</b>"));
        shadowOf(activity).clickMenuItem(Ids.actionProperties);
        Intent properties = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilePropertiesActivity.class.getName(), properties.getComponent().getClassName());
        // Properties passes the file itself in the "com.jrummyapps.FILE" extra, read back here as
        // a File.
        assertEquals("data.bin", ((File) properties.getParcelableExtra("com.jrummyapps.FILE")).getName());
    }

    @Test
    public void aLargeFileOpensInTheLargeFileEditorAndSavesUnchanged() throws Exception {
        // 17000 ASCII x characters encode to 17000 UTF-8 bytes, and a file of this size opens in
        // EditorFragment2 with its WebEditor, not the CodeEditor.
        char[] text = new char[17000];
        Arrays.fill(text, 'x');
        byte[] bytes = new String(text).getBytes(StandardCharsets.UTF_8);
        File file = write("large.txt", bytes);
        TextEditorActivity activity = open(file);
        EditorFragment2 editor = (EditorFragment2) shown(activity);
        WebEditor web = editor.findView(Ids.webEditor);
        // The whole text must be in the data the web view was last given.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(new String(text)));
        assertEquals("large.txt", subtitle(activity));

        // Saved with no edits; the snackbar marks the save as done, and the bytes must be
        // identical afterwards.
        shadowOf(activity).clickMenuItem(Ids.actionSave);
        Idle.until(() -> activity.findViewById(Ids.snackbar_text) != null);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void settingsShowTheLauncherSwitchThatEnablesTheLauncherEntry() throws Exception {
        TextEditorActivity activity = start(new Intent());
        NavigationView nav = activity.findViewById(Ids.navigationView);
        activity.onNavigationItemSelected(nav.getMenu().findItem(Ids.navSettings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The settings item starts TextEditorSettings, and the test then builds that activity from
        // the same intent.
        assertEquals(TextEditorSettings.class.getName(), intent.getComponent().getClassName());

        TextEditorSettings settings = Robolectric.buildActivity(TextEditorSettings.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentByTag("android:switcher:" + com.valdaza.busybox.installer.R.id.view_pager + ":0");
        // Page 0 of the settings pager, found by its pager tag, is the launcher page.
        assertTrue(page instanceof LauncherPreferenceFragment);
        // The listener reads the app's preferences through AppContext, which keeps the first
        // application of this JVM's tests: the stored switch value goes there too.
        PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication()).edit()
                .putBoolean("launcher_texteditoractivity", true).commit();
        // Clicking the switch preference runs its listener, which must enable LauncherActivity in
        // the package manager.
        page.getPreferenceScreen().findPreference("launcher_texteditoractivity").performClick(page.getPreferenceScreen());
        ComponentName launcher = new ComponentName(settings, LauncherActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                settings.getPackageManager().getComponentEnabledSetting(launcher));
    }

    @Test
    public void aFileItCannotReadAsksForStorageAndOpensItOnceGranted() throws Exception {
        File missing = new File(folder.getRoot(), "later.txt");
        TextEditorActivity activity = open(missing);
        // Opening a file that doesn't exist yet leads to a permission request with code 87.
        assertEquals(87, shadowOf(activity).getLastRequestedPermission().requestCode);
        // an interrupted request answers with empty arrays
        activity.onRequestPermissionsResult(87, new String[0], new int[0]);

        // The file is created only now, so reading it after the grant shows that the activity
        // retries the open.
        Files.write(missing.toPath(), "granted".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(87, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The retry loads on its own schedule, so the test polls for the editor.
        Idle.until(() -> shown(activity) instanceof EditorFragment);
        assertEquals("granted", codeEditor(activity).getText().toString());
    }

    @Test
    public void permissionManagerResultsReachEveryCallbackWaitingForThem() throws Exception {
        TextEditorActivity activity = start(new Intent());
        // ActivityMonitor follows the first application of this JVM's tests; point it here.
        Method current = ActivityMonitor.class.getDeclaredMethod("setCurrentActivity", Activity.class);
        // setAccessible lets the reflective call through whatever access the method has.
        current.setAccessible(true);
        current.invoke(ActivityMonitor.getInstance(), activity);
        List<Boolean> results = new ArrayList<>();
        // Records allGranted for each result, and showRationale proceeds straight away so no
        // rationale step holds the request.
        PermissionManager.PermissionCallback callback = new PermissionManager.PermissionCallback() {
            @Override
            public void onResult(PermissionManager.PermissionResults permissionResults) {
                results.add(permissionResults.allGranted());
            }

            @Override
            public void showRationale(PermissionManager.Proceedable proceedable, String... permissions) {
                proceedable.proceed();
            }
        };
        PermissionManager.getInstance().request(callback, WRITE_EXTERNAL_STORAGE);
        // The same callback asks twice before any answer, so the single grant below must reach
        // both waits, giving [true, true].
        PermissionManager.getInstance().request(callback, WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(true, true), results);

        // a download thread waiting for its answer leaves others free to ask meanwhile (the
        // activity turns a second request down while one is shown)
        TextEditorActivity fresh = start(new Intent());
        current.invoke(ActivityMonitor.getInstance(), fresh);
        // requestSilently blocks its calling thread until an answer arrives, so it runs on its own
        // thread and the test waits for that thread to reach WAITING.
        Thread waiting = new Thread(() -> PermissionManager.getInstance().requestSilently(READ_CONTACTS));
        waiting.start();
        Idle.until(() -> waiting.getState() == Thread.State.WAITING);
        assertEquals(Thread.State.WAITING, waiting.getState());
        ShadowActivity.PermissionsRequest asked = shadowOf(fresh).getLastRequestedPermission();
        // While the first request is shown, this second one must return without waiting, so its
        // thread ends on its own.
        Thread other = new Thread(() -> PermissionManager.getInstance().requestSilently(READ_CALENDAR));
        other.start();
        Idle.until(() -> !other.isAlive());
        assertFalse(other.isAlive());
        // A denial still answers the first request and releases its thread.
        fresh.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // Bounded at 10 seconds, so a thread that never wakes fails the assertion instead of
        // hanging the test.
        waiting.join(10000);
        assertFalse(waiting.isAlive());
    }
}

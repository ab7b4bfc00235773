/*
 * Runs FilePropertiesActivity under Robolectric on real files made in a temporary folder, checking
 * each page it hosts: general info, checksums, permissions, file groups, large files, app details,
 * and the options menu. open() sends only a path extra, while openListed() sends a LocalFile built
 * from LsCommand output, so real modes reach the permissions page. Pages are found by fragment
 * class, tables are read into title-to-value maps, and background work is awaited with Idle.until
 * before any assertion. The permissions test changes real modes and owners and reads them back
 * through java.nio attributes.
 */
package com.jrummyapps.android.fileproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.fileproperties.fragments.AppDetailsFragment;
import com.jrummyapps.android.fileproperties.fragments.ChecksumFragment;
import com.jrummyapps.android.fileproperties.fragments.FileGroupFragment;
import com.jrummyapps.android.fileproperties.fragments.FilePermissionsFragment;
import com.jrummyapps.android.fileproperties.fragments.FilePropertiesFragment;
import com.jrummyapps.android.fileproperties.fragments.LargeFilesFragment;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.LsCommand;
import com.valdaza.busybox.installer.Idle;
import com.valdaza.busybox.installer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.DeviceWallpaper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The file-properties screen's jobs on files and folders the test makes; stubs/bin/su is the
 * device's su.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWallpaper.class)
public class FilePropertiesActivityTest {

    /**
     * Each test gets its own folder, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The texts are ASCII, so byte sizes equal lengths ("hello" is 5 B); returning the file lets
     * calls nest inside open().
     */
    private static File write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    private static FilePropertiesActivity open(File file) {
        Intent intent = new Intent("com.jrummyapps.intent.FILE_PROPERTIES");
        // Only the absolute path is sent, so the activity builds its own file entry from it.
        intent.putExtra("com.jrummyapps.PATH", file.getAbsolutePath());
        return Robolectric.buildActivity(FilePropertiesActivity.class, intent).setup().get();
    }

    /** Opens a file as the file lists give it: read through root with ls (Robolectric's stat makes modes up). */
    private static FilePropertiesActivity openListed(File file) {
        Intent intent = new Intent("com.jrummyapps.intent.FILE_PROPERTIES");
        // The Parcelable cast selects the Parcelable overload of putExtra for the LocalFile.
        intent.putExtra("com.jrummyapps.FILE", (Parcelable) new LocalFile(LsCommand.getEntry(file.getAbsolutePath())));
        return Robolectric.buildActivity(FilePropertiesActivity.class, intent).setup().get();
    }

    private static View page(FilePropertiesActivity activity, Class<? extends Fragment> type) {
        // The first fragment of the class wins; an AssertionError names the class if the activity
        // holds none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Title to text of each row of a table. */
    private static Map<String, String> rows(View table) {
        // LinkedHashMap keeps the table's row order; a repeated title keeps its first position but
        // takes the last value.
        Map<String, String> rows = new LinkedHashMap<>();
        ViewGroup group = (ViewGroup) table;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child must be a TableRow with title and value TextViews at 0 and 1, or the
            // casts throw.
            TableRow row = (TableRow) group.getChildAt(i);
            rows.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
        }
        return rows;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is read, and it fails if nothing was ever
        // copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String mode(File file) {
        try {
            // Gives a form like "rwxr-x---", with no type letter, unlike the page's "drwx..." mode
            // text.
            return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the UID picker (once the ids are loaded) and picks the name. */
    private static void choose(View button, String name) throws InterruptedException {
        // The current latest dialog is kept so a newly opened picker can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        Idle.until(() -> {
            // The button is clicked again on each poll until a new dialog appears, since a click
            // before the ids load opens nothing.
            if (ShadowDialog.getLatestDialog() == before) button.performClick();
            return ShadowDialog.getLatestDialog() != before;
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Items end in " " plus the name, so the first one ending in " nobody" is clicked; no
            // match raises an AssertionError.
            if (dialog.getListView().getItemAtPosition(i).toString().endsWith(" " + name)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void generalPageShowsAFolderAndItsCounts() throws Exception {
        File dir = tmp.newFolder("photos");
        write(new File(dir, "a.txt"), "hello");
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdir());
        write(new File(sub, "b.txt"), "0123456789");

        FilePropertiesActivity activity = open(dir);
        View page = page(activity, FilePropertiesFragment.class);
        View table = page.findViewById(R.id.general_info_table);
        // The counts fill in off the main thread, so the test waits for Files to read 2 first.
        Idle.until(() -> "2".equals(rows(table).get("Files")));

        Map<String, String> rows = rows(table);
        assertEquals("photos", activity.getSupportActionBar().getTitle().toString());
        assertEquals(dir.getAbsolutePath(), rows.get("Path"));
        // Counting goes down into subfolders: a.txt (5 B) and sub/b.txt (10 B) give 2 files, 1
        // folder and 5 + 10 = 15 B.
        assertEquals("2", rows.get("Files"));
        assertEquals("1", rows.get("Folders"));
        assertEquals("15 B", rows.get("Size"));
        // Expects a form such as "drwxr-xr-x/755": a directory mode followed by an octal value.
        assertTrue(rows.get("Permissions"), rows.get("Permissions").matches("d[rwx-]{9}/[0-7]+"));
        assertTrue(rows.containsKey("Owner") && rows.containsKey("Group") && rows.containsKey("Modified"));
        PieChart chart = page.findViewById(R.id.pie_chart);
        assertEquals(3, chart.getData().size());
        // The chart has three slices, and the first carries the folder's 15 bytes.
        assertEquals(15f, chart.getData().get(0).getValue(), 0f);
        assertTrue(text(page, R.id.selected_usage_text), text(page, R.id.selected_usage_text).startsWith("Selected 15 B"));
    }

    @Test
    public void generalPageShowsTheTypeRowsOfAFontAndAnImage() throws Exception {
        // The font is copied from the host machine's fonts directory, so this test needs that file
        // present.
        Map<String, String> rows = typeRows("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", "sans.ttf");
        assertEquals("DejaVu Sans", rows.get("Font family"));
        assertEquals("Book", rows.get("Subfamily"));
        assertEquals("400", rows.get("Style"));

        rows = typeRows("src/main/res/drawable-xhdpi/ic_script_run.png", "run.png");
        // The image comes from the app's own xhdpi drawables and is expected as 48 x 48.
        assertEquals("48 x 48", rows.get("Dimensions"));
    }

    private Map<String, String> typeRows(String copied, String name) throws Exception {
        File file = tmp.newFile(name);
        // REPLACE_EXISTING is needed because newFile has already created the empty target.
        Files.copy(new File(copied).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        View table = page(open(file), FilePropertiesFragment.class).findViewById(R.id.type_info_table);
        // The type table stays hidden until the file's type details are read, so visibility marks
        // when it is ready.
        Idle.until(() -> table.getVisibility() == View.VISIBLE);
        return rows(table);
    }

    @Test
    public void checksumsPageCopiesAndComparesTheDigests() throws Exception {
        FilePropertiesActivity activity = open(write(tmp.newFile("hello.txt"), "hello"));
        View page = page(activity, ChecksumFragment.class);
        View md5 = page.findViewById(R.id.md5_layout);
        View sha1 = page.findViewById(R.id.sha1_layout);
        // Both digests are computed in the background, so the test waits until both fields are
        // non-empty.
        Idle.until(() -> text(md5, R.id.checksum).length() > 0 && text(sha1, R.id.checksum).length() > 0);

        // Lowercasing keeps the comparison independent of the case the page shows.
        assertEquals("5d41402abc4b2a76b9719d911017c592", text(md5, R.id.checksum).toLowerCase());
        assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", text(sha1, R.id.checksum).toLowerCase());
        sha1.findViewById(R.id.copy_button).performClick();
        assertEquals(text(sha1, R.id.checksum), clipboard());

        EditText compare = md5.findViewById(R.id.compare_input);
        TextInputLayout layout = md5.findViewById(R.id.compare_layout);
        // The uppercase copy still counts as the same, so the comparison ignores case; changing
        // the last character makes it differ.
        compare.setText("5D41402ABC4B2A76B9719D911017C592");
        assertEquals("Checksums are the same", layout.getError().toString());
        compare.setText("5d41402abc4b2a76b9719d911017c593");
        assertEquals("Checksums are different", layout.getError().toString());
    }

    @Test
    public void permissionsPageChangesModeOwnerAndGroupThroughRootRecursively() throws Exception {
        File dir = tmp.newFolder("shared");
        File inside = write(new File(dir, "inside.sh"), "echo");
        // Explicit modes keep the starting state independent of the host's umask.
        Files.setPosixFilePermissions(dir.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
        Files.setPosixFilePermissions(inside.toPath(), PosixFilePermissions.fromString("rw-r--r--"));

        View page = page(openListed(dir), FilePermissionsFragment.class);
        // The directory reads "drwxr-xr-x"; group execute is set and group write is not.
        assertEquals("drwxr-xr-x", text(page, R.id.text_mode));
        assertTrue(((CheckBox) page.findViewById(R.id.checkbox_group_execute)).isChecked());
        assertFalse(((CheckBox) page.findViewById(R.id.checkbox_group_write)).isChecked());

        page.findViewById(R.id.checkbox_other_read).performClick();
        page.findViewById(R.id.checkbox_other_execute).performClick();
        // Clearing other read and execute turns 755 into 750, shown as "drwxr-x---".
        assertEquals("drwxr-x---", text(page, R.id.text_mode));
        // With recursive set, the file inside receives the same whole mode, so its rw-r--r--
        // becomes rwxr-x---, gaining execute bits.
        page.findViewById(R.id.checkbox_recursive_permissions).performClick();
        page.findViewById(R.id.button_apply_permissions).performClick();
        // The change runs in the background, so the test waits on the inner file before checking
        // both.
        Idle.until(() -> mode(inside).equals("rwxr-x---"));
        assertEquals("rwxr-x---", mode(dir));
        assertEquals("rwxr-x---", mode(inside));

        choose(page.findViewById(R.id.button_choose_owner), "nobody");
        // Owner and group are both picked before one apply, which sends them together.
        choose(page.findViewById(R.id.button_choose_group), "root");
        assertEquals("nobody", text(page, R.id.text_owner));
        page.findViewById(R.id.checkbox_recursive_owner).performClick();
        page.findViewById(R.id.button_apply_owner).performClick();
        // The uid of nobody comes from the host's /etc/passwd: the field after "\nnobody:x:" up to
        // the next colon, which needs that entry past the first line.
        int nobody = Integer.parseInt(new String(Files.readAllBytes(new File("/etc/passwd").toPath()))
                .split("\nnobody:x:")[1].split(":")[0]);
        // Ownership changes asynchronously, so the test polls the inner file's uid until it
        // matches.
        Idle.until(() -> uid(inside) == nobody);
        assertEquals(nobody, uid(dir));
        assertEquals(nobody, uid(inside));
    }

    private static int uid(File file) {
        try {
            // The "unix:uid" attribute is an Integer and exists only on Unix-like file systems.
            return (Integer) Files.getAttribute(file.toPath(), "unix:uid");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void folderBreakdownGroupsTypesAndOpensLargeFilesInTheOpenWithSheet() throws Exception {
        File dir = tmp.newFolder("mixed");
        // Sizes are 10, 5 and 16 bytes, 31 in total.
        write(new File(dir, "photo.jpg"), "0123456789");
        write(new File(dir, "notes.txt"), "hello");
        write(new File(dir, "song.mp3"), "0123456789012345");

        FilePropertiesActivity activity = open(dir);
        View groups = page(activity, FileGroupFragment.class);
        View large = page(activity, LargeFilesFragment.class);
        ViewGroup cards = groups.findViewById(R.id.container);
        ViewGroup files = large.findViewById(R.id.large_files_container);
        Idle.until(() -> cards.getChildCount() > 0 && files.getChildCount() > 0);

        // largest group first: audio (16 B of 31), then images (10 B)
        assertEquals("Audio", text(cards.getChildAt(0), R.id.title));
        // Audio has one file of 16 B.
        assertEquals("1 files, 16 B", text(cards.getChildAt(0), R.id.summary));
        // 16 of 31 is 51.6%, shown as 51%, so the percentage is cut down rather than rounded.
        assertEquals("51%", text(cards.getChildAt(0), R.id.percent));
        assertEquals("Images", text(cards.getChildAt(2), R.id.title));

        // largest file first, each card followed by a space
        assertEquals(6, files.getChildCount());
        assertEquals("song.mp3", text(files.getChildAt(0), R.id.file_name));
        assertEquals("notes.txt", text(files.getChildAt(4), R.id.file_name));
        // Child 2 is the photo.jpg card; its first child is the row that takes the click.
        View row = ((ViewGroup) files.getChildAt(2)).getChildAt(0);
        row.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The open-with sheet sits in the framework fragment manager, not the support one the
        // pages use.
        android.app.Fragment sheet = activity.getFragmentManager().findFragmentByTag("FileIntentPickerDialog");
        assertNotNull(sheet);
        // The sheet's "file" argument holds a File for the clicked path.
        assertEquals(new File(dir, "photo.jpg").getAbsolutePath(), ((File) sheet.getArguments().get("file")).getAbsolutePath());
    }

    @Test
    public void appPageShowsAnApksPackagePermissionsAndProcess() throws Exception {
        File apk = tmp.newFile("app.apk");
        // The test copies the app's own built resource package from target/res.apk.
        Files.copy(new File("target/res.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The INTERNET permission is registered with a label, which the page shows title-cased as
        // "Full Network Access".
        PermissionInfo internet = new PermissionInfo();
        internet.name = "android.permission.INTERNET";
        internet.nonLocalizedLabel = "full network access";
        internet.nonLocalizedDescription = "Allows the app to create network sockets.";
        internet.protectionLevel = PermissionInfo.PROTECTION_NORMAL;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(internet);
        // the installed package's running process
        Process process = new ProcessBuilder("bash", "-c", "exec -a com.valdaza.busybox.installer sleep 60").start();
        try {
            View page = page(open(apk), AppDetailsFragment.class);
            View info = page.findViewById(R.id.apk_info_table);
            View processes = page.findViewById(R.id.process_table);
            // Both tables fill in asynchronously; more than three rows each means they are loaded.
            Idle.until(() -> rows(info).size() > 3 && rows(processes).size() > 3);

            assertEquals("BusyBox Installer", text(page, R.id.app_name));
            assertEquals("Open", text(page, R.id.launch_button));
            assertEquals("com.valdaza.busybox.installer", rows(info).get("Package"));
            assertEquals("1", rows(info).get("Version code"));
            ViewGroup permissions = page.findViewById(R.id.permissions_container);
            assertEquals(1, permissions.getChildCount());
            assertEquals("Full Network Access", text(permissions.getChildAt(0), R.id.permission_name));
            // The PID row must match the process started above.
            assertEquals(String.valueOf(process.pid()), rows(processes).get("PID"));
            assertEquals("com.valdaza.busybox.installer", rows(processes).get("Process"));
            assertEquals(View.VISIBLE, page.findViewById(R.id.pie_chart).getVisibility());
            assertEquals(3, ((PieChart) page.findViewById(R.id.pie_chart)).getData().size());
        } finally {
            process.destroy();
        }
    }

    @Test
    public void menuOpensTheSheetsAndCopiesNameAndPath() throws Exception {
        File file = write(tmp.newFile("notes.txt"), "hello");
        FilePropertiesActivity activity = open(file);

        // Each copy overwrites the clipboard, so every assertion reads only the latest copy.
        shadowOf(activity).clickMenuItem(R.id.menu_copy_name);
        assertEquals("notes.txt", clipboard());
        shadowOf(activity).clickMenuItem(R.id.menu_copy_path);
        assertEquals(file.getAbsolutePath(), clipboard());
        // Running the looper lets the posted "Copied to clipboard" message appear in the window
        // before its texts are gathered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Copied to clipboard"));

        shadowOf(activity).clickMenuItem(R.id.menu_open_as);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Fragment sheet = activity.getFragmentManager().findFragmentByTag("FileIntentPickerDialog");
        // The open-as menu item opens the same sheet, with its "sheet_view" argument set to 1.
        assertEquals(1, sheet.getArguments().getInt("sheet_view"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A depth-first walk collects the text of every TextView under the decor view.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

/*
 * Drives the directory picker on a temporary folder. It moves into a subfolder and back up, jumps
 * home and back, makes a new folder through the name prompt, chooses it, then cancels a second
 * picker. The sheet does not list a folder at once, so each move is followed by listed, which
 * waits until the sheet shows the expected folder with a visible, filled list. The choice reaches
 * the test through the Host activity's listener method.
 */
package com.jrummyapps.android.directorypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.android.files.LocalFile;
import com.valdaza.busybox.installer.Idle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Choosing a folder in the directory picker, as the text editor's "save as" opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryPickerDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Host activity for the picker, whose selected field stays null until a folder is chosen.
     */
    public static class Host extends Activity implements DirectoryPickerDialog.OnDirectorySelectedListener {
        LocalFile selected;

        @Override
        public void onDirectorySelected(LocalFile directory) {
            selected = directory;
        }
    }

    private DirectoryPickerDialog picker(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets a pending fragment add or removal finish, so a closed picker is found
        // as null.
        return (DirectoryPickerDialog) activity.getFragmentManager().findFragmentByTag("DirectoryPickerDialog");
    }

    /** The sheet slides out, then the picker is gone. */
    private void closed(Activity activity) {
        // One second of looper time covers the close before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(picker(activity));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((LocalFile) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Waits for the sheet to list the folder. */
    private static void listed(DirectoryPickerSheetView sheet, File dir) throws InterruptedException {
        // The count check makes the wait last until the listing is filled, not just until
        // currentDir changes.
        Idle.until(() -> sheet.currentDir != null && sheet.currentDir.getAbsolutePath().equals(dir.getAbsolutePath())
                && sheet.listView.getVisibility() == android.view.View.VISIBLE && sheet.listView.getAdapter() != null
                && sheet.listView.getAdapter().getCount() > 0);
        assertEquals(dir.getAbsolutePath(), sheet.currentDir.getAbsolutePath());
    }

    @Test
    public void choosesAFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = tmp.newFolder("root");
        // Two folders created out of name order plus one file let the listing check show both
        // sorting and the leaving out of files.
        assertTrue(new File(root, "b").mkdir() && new File(root, "a").mkdir() && new File(root, "f.txt").createNewFile());
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        DirectoryPickerDialog.show(host, root);
        // The sheet view is the parent of the sliding layout inside the dialog.
        DirectoryPickerSheetView sheet = (DirectoryPickerSheetView) picker(host).getDialog()
                .findViewById(Ids.sliding_layout).getParent();
        listed(sheet, root);
        // subfolders only, sorted, after the row that goes up
        assertEquals(List.of("..", "a", "b"), names(sheet.listView));

        // Position 2 is folder b, after the up row and a.
        sheet.listView.performItemClick(null, 2, 2);
        listed(sheet, new File(root, "b"));
        // The path text shows the absolute path of the folder now open.
        assertEquals(new File(root, "b").getAbsolutePath(), ((TextView) sheet.findViewById(Ids.text)).getText().toString());
        // Position 0 is the up row, which goes back to root.
        sheet.listView.performItemClick(null, 0, 0);
        listed(sheet, root);

        sheet.findViewById(Ids.home_button).performClick();
        // The home button opens external storage, and loadDirectory then returns straight to root.
        listed(sheet, Environment.getExternalStorageDirectory());
        sheet.loadDirectory(new LocalFile(root));
        listed(sheet, root);

        // new folder: a name is asked, the folder is made and opened
        sheet.findViewById(Ids.new_folder_button).performClick();
        // The latest dialog is the name prompt, whose custom view is the EditText.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("made");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File made = new File(root, "made");
        // The sheet opens the folder it has just made, so the wait is on currentDir alone.
        Idle.until(() -> sheet.currentDir.getAbsolutePath().equals(made.getAbsolutePath()));
        assertTrue(made.isDirectory());

        sheet.findViewById(Ids.select_button).performClick();
        // The select button hands the open folder to the host's listener.
        assertEquals(made.getAbsolutePath(), host.selected.getAbsolutePath());
        closed(host);

        // cancel closes without a choice
        host.selected = null;
        DirectoryPickerDialog.show(host, root);
        // Cancel closes the second picker, and selected, cleared before it opened, must still be
        // null.
        picker(host).getDialog().findViewById(Ids.cancel_button).performClick();
        closed(host);
        assertNull(host.selected);
    }
}

/*
 * Runs ScriptExecutorActivity under Robolectric against three real shell scripts written before
 * each test. Each test builds the activity with launch, which waits for the output fragment and
 * the editor, then clicks views or menu items and checks the output text, the menu, the clipboard,
 * dialogs or started intents. Output arrives from the shell's own threads, so waitFor alternately
 * advances the paused main looper and sleeps until a condition holds or 20 s pass. menu rebuilds
 * the options menu before each read.
 */
package com.jrummyapps.texteditor.shell.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.script.ui.ScriptOutputFragment;
import app.suite.editor.R;

import com.jrummyapps.android.codeeditor.widget.CodeEditText;
import com.jrummyapps.texteditor.activities.TextEditorActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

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

/** The script runner: a script file opened, run, stopped, given parameters, its output handled. */
@RunWith(RobolectricTestRunner.class)
public class ScriptExecutorActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Prints "args:" then $# and $*: with no parameters the line is "args:0 ", and with "one two"
     * it is "args:2 one two".
     */
    private File args;
    /**
     * Prints "checked" to stdout, then "failed: " and its own path ($0) to stderr.
     */
    private File errors;
    /**
     * Prints "started", sleeps 2 s, then prints "finished", so a stop during the sleep leaves only
     * the first line.
     */
    private File slow;

    @Before
    public void writeScripts() throws Exception {
        args = tmp.newFile("args.sh");
        Files.writeString(args.toPath(), "echo \"args:$# $*\"\n");
        // in a folder whose name has a space, which the shell must not split
        errors = new File(tmp.newFolder("my scripts"), "errors.sh");
        // $0 expands to the path the script was run by, so the expected stderr text is built from
        // errors.getPath(), space included.
        Files.writeString(errors.toPath(), "echo checked\necho \"failed: $0\" >&2\n");
        slow = tmp.newFile("slow.sh");
        Files.writeString(slow.toPath(), "echo started\nsleep 2\necho finished\n");
    }

    @Test
    public void opensTheScriptFromTheActionPathFileExtraOrData() {
        // Four ways in: the action with a "path" string extra, a File under the FILE extra, a path
        // string under the PATH extra, and a file URI as data; each must load the same text and
        // file name.
        Intent[] intents = {
                new Intent("com.jrummyapps.action.SCRIPT_EXECUTOR").putExtra("path", args.getPath()),
                new Intent().putExtra("com.jrummyapps.FILE", args),
                new Intent().putExtra("com.jrummyapps.PATH", args.getPath()),
                new Intent().setData(Uri.fromFile(args))};
        for (Intent intent : intents) {
            ScriptExecutorActivity activity = launch(intent);
            CodeEditText editor = activity.findViewById(R.id.editor);
            assertEquals(intent.toString(), "echo \"args:$# $*\"\n", editor.getText().toString());
            assertEquals("args.sh", activity.getSupportActionBar().getSubtitle().toString());
        }
    }

    @Test
    public void runShowsEachLineErrorsInRedAndEnds() {
        ScriptExecutorActivity activity = launch(open(errors));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.use_su_row).getVisibility());
        ((Switch) activity.findViewById(R.id.use_su)).setChecked(true);
        activity.findViewById(R.id.actionButton).performClick();
        TextView output = activity.findViewById(R.id.output);
        // Waiting first for the stderr line and then for the stop item to hide makes sure the run
        // has ended before the text is read.
        waitFor(() -> output.getText().toString().contains("failed:"));
        waitFor(() -> !menu(activity).findItem(R.id.stop_running_option).isVisible());
        String text = output.getText().toString();
        assertTrue(text, text.contains("checked\n"));
        String error = "failed: " + errors.getPath();
        assertTrue(text, text.contains(error + "\n"));
        Spanned styled = (Spanned) output.getText();
        // Exactly one span, opaque red as an ARGB int, covering just the stderr line without its
        // newline; "checked" stays uncoloured.
        ForegroundColorSpan[] spans = styled.getSpans(0, styled.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFFFF0000, spans[0].getForegroundColor());
        assertEquals(error, text.substring(styled.getSpanStart(spans[0]), styled.getSpanEnd(spans[0])));
        assertTrue(menu(activity).findItem(R.id.copy_option).isVisible());
    }

    @Test
    public void stopEndsALongRun() throws Exception {
        ScriptExecutorActivity activity = launch(open(slow));
        activity.findViewById(R.id.actionButton).performClick();
        TextView output = activity.findViewById(R.id.output);
        waitFor(() -> output.getText().toString().contains("started"));
        // The stop item is an action view, so the click goes to that view rather than through
        // performIdentifierAction.
        menu(activity).findItem(R.id.stop_running_option).getActionView().performClick();
        idle();
        assertFalse(menu(activity).findItem(R.id.stop_running_option).isVisible());
        // 2.5 s of real time outlasts the script's 2 s sleep, so an unstopped process would have
        // printed "finished" by now.
        Thread.sleep(2500);
        idle();
        assertEquals("started\n", output.getText().toString());
    }

    @Test
    public void parametersFromTheDialogArePassedToTheScript() {
        ScriptExecutorActivity activity = launch(open(args));
        TextView params = activity.findViewById(R.id.script_params);
        // Clicking the parameters view opens a dialog; its text becomes the view's text and
        // reaches the script split at the space into two arguments.
        params.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.script_params_input)).setText("one two");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("one two", params.getText().toString());
        activity.findViewById(R.id.actionButton).performClick();
        TextView output = activity.findViewById(R.id.output);
        waitFor(() -> output.length() > 0);
        assertEquals("args:2 one two\n", output.getText().toString());
    }

    @Test
    public void outputCopiedClearedScrollLockedThemeChangedAndEditOpened() {
        ScriptExecutorActivity activity = launch(open(args));
        activity.findViewById(R.id.actionButton).performClick();
        TextView output = activity.findViewById(R.id.output);
        // Both conditions are needed: the run must have ended and printed, or copy could catch
        // partial output.
        waitFor(() -> !menu(activity).findItem(R.id.stop_running_option).isVisible() && output.length() > 0);

        assertTrue(menu(activity).performIdentifierAction(R.id.copy_option, 0));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no parameters $# is 0 and $* is empty, leaving "args:0 " and the newline.
        assertEquals("args:0 \n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(menu(activity).performIdentifierAction(R.id.delete_option, 0));
        // Advances the looper clock by 1 s, so any work the clear posts with a delay of up to that
        // runs before the checks.
        idleFor(1000);
        assertEquals("", output.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.auto_scroll).getVisibility());
        assertFalse(menu(activity).findItem(R.id.copy_option).isVisible());

        Menu menu = menu(activity);
        // The same Menu is toggled twice: the item must turn checked, then unchecked again.
        menu.performIdentifierAction(R.id.auto_scroll_option, 0);
        assertTrue(menu.findItem(R.id.auto_scroll_option).isChecked());
        menu.performIdentifierAction(R.id.auto_scroll_option, 0);
        assertFalse(menu.findItem(R.id.auto_scroll_option).isChecked());

        CodeEditText editor = activity.findViewById(R.id.editor);
        int background = editor.getCurrentTextColor();
        activity.findViewById(R.id.next_color_theme).performClick();
        assertNotEquals(background, editor.getCurrentTextColor());

        activity.findViewById(R.id.edit_file).performClick();
        // Edit starts TextEditorActivity with the script as a File under the FILE extra, the key
        // the first test also accepts.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(args.getPath(), ((File) edit.getParcelableExtra("com.jrummyapps.FILE")).getPath());
    }

    @Test
    public void createShortcutPinsOneThatOpensTheScriptHere() {
        ScriptExecutorActivity activity = launch(open(args));
        assertTrue(menu(activity).performIdentifierAction(R.id.create_shortcut_option, 0));
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = manager.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent intent = pinned.get(0).getIntent();
        // The pinned intent has the same action and path extra that open() builds, and its label
        // is the file name.
        assertEquals("com.jrummyapps.action.SCRIPT_EXECUTOR", intent.getAction());
        assertEquals(args.getPath(), intent.getStringExtra("path"));
        assertEquals("args.sh", pinned.get(0).getShortLabel().toString());

        ScriptExecutorActivity opened = launch(intent);
        assertEquals("args.sh", opened.getSupportActionBar().getSubtitle().toString());
        assertNotNull(opened.findViewById(R.id.editor));
    }

    private static Intent open(File file) {
        return new Intent("com.jrummyapps.action.SCRIPT_EXECUTOR").putExtra("path", file.getPath());
    }

    private static ScriptExecutorActivity launch(Intent intent) {
        // setClass addresses the activity while keeping the action, extras and data the caller
        // set.
        intent.setClass(RuntimeEnvironment.getApplication(), ScriptExecutorActivity.class);
        ActivityController<ScriptExecutorActivity> controller = Robolectric.buildActivity(ScriptExecutorActivity.class, intent).setup();
        ScriptExecutorActivity activity = controller.get();
        // setup takes the activity to resumed, but the output fragment and editor come later, so
        // launch polls until the fragment in android.R.id.content is a ScriptOutputFragment and
        // the editor exists.
        waitFor(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof ScriptOutputFragment
                && activity.findViewById(R.id.editor) != null);
        return activity;
    }

    /** The options menu on the action bar, as the activity last made it. */
    private static Menu menu(ScriptExecutorActivity activity) {
        // Invalidation only schedules a rebuild; idling lets it run, so the menu reflects the
        // activity's current state.
        activity.invalidateOptionsMenu();
        idle();
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the shell's threads have brought the condition about. */
    private static void waitFor(BooleanSupplier condition) {
        // The limit is wall-clock time, since the shell threads run in real time while the looper
        // clock is simulated.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round first advances the clock by 50 ms so delayed posts run, then checks; a
            // condition already true still costs one round.
            idleFor(50);
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short real sleep gives the shell threads time to produce output between
                // rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

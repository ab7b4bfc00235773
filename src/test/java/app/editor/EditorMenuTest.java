/*
 * Drives the code editor's menu in Robolectric. Each test writes a file to a temporary folder,
 * opens it in TextEditorActivity and waits for EditorFragment to load it. It then picks menu
 * items, answers the dialogs they open and checks the editor's text, highlighting, selection and
 * FileSettings. The helpers share the activity field, which each open replaces, and most steps
 * idle the main looper so posted work has run before the asserts.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.print.IPrintManager;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import app.files.FileSettings;
import app.res.ids.Ids;
import app.res.ids.StringArrayIds;

import com.jrummyapps.android.codeeditor.SyntaxHighlighterTest;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.PythonPatterns;
import com.jrummyapps.android.codeeditor.widget.CodeEditText;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.widget.TwoDScrollView;
import com.jrummyapps.android.widget.discreteseekbar.DiscreteSeekBar;
import com.jrummyapps.texteditor.activities.TextEditorActivity;
import com.valdaza.busybox.installer.Idle;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/** The code editor's menu jobs, through TextEditorActivity and EditorFragment on a written file. */
@RunWith(RobolectricTestRunner.class)
public class EditorMenuTest {

    /**
     * Deleted after each test, so each test's files start fresh.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private TextEditorActivity activity;

    private CodeEditText open(String name, String text) throws Exception {
        return open(name, text, StandardCharsets.UTF_8);
    }

    /**
     * The bytes are written in the given charset, so tests can check which encoding the editor
     * detects.
     */
    private CodeEditText open(String name, String text, Charset charset) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(charset));
        // The file path goes in the intent extra that the activity reads.
        activity = Robolectric.buildActivity(TextEditorActivity.class,
                new Intent().putExtra("com.jrummyapps.FILE", file.getPath())).setup().get();
        // Loading ends after setup, so this polls until the container holds an EditorFragment
        // whose editor has text; that wait needs a non-empty file.
        Idle.until(() -> activity.getFragmentManager().findFragmentById(Ids.fragmentContainer) instanceof EditorFragment
                && editor().getText().length() > 0);
        // One more idle lets work posted after the text appears run before the test acts.
        idle();
        return editor().getEditor();
    }

    private EditorFragment fragment() {
        return (EditorFragment) activity.getFragmentManager().findFragmentById(Ids.fragmentContainer);
    }

    private CodeEditor editor() {
        return fragment().findView(Ids.code_editor);
    }

    private static void idle() {
        // Runs the tasks now due on the main looper, so posted UI work is done before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects a menu item; a checkable one starts from the given state. */
    private void select(int id, Boolean checked) {
        RoboMenuItem item = new RoboMenuItem(id);
        if (checked != null) {
            item.setCheckable(true);
            // The state is the one before the toggle: selecting with true turns the option off, as
            // the tests show.
            item.setChecked(checked);
        }
        // Goes through the activity's menu handling, as a tap in the options menu does.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    private AlertDialog dialog(String tag) {
        // Idling first lets the DialogFragment's transaction commit and its dialog exist before it
        // is looked up by tag.
        idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Clicks the row as a tap would, then confirms with the positive button.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aJavaFileIsHighlightedAndTheMenuSwitchTurnsItOffAndOn() throws Exception {
        CodeEditText text = open("Main.java", "class Main {\n  int n = 42;\n}\n");
        // A colour on "class" right after opening shows the .java name chose highlighting.
        assertNotNull(SyntaxHighlighterTest.colourOf(text.getText(), "class"));

        select(Ids.action_syntax_highlighting, true);
        // Switching off removes the highlighter and its colours.
        assertNull(text.getHighlighter());
        assertNull(SyntaxHighlighterTest.colourOf(text.getText(), "class"));

        select(Ids.action_syntax_highlighting, false);
        // Switching back on chooses Java again and colours the number too.
        assertEquals("java", text.getHighlighter().getLanguage());
        assertNotNull(SyntaxHighlighterTest.colourOf(text.getText(), "42"));
    }

    @Test
    public void theLanguagePickerRehighlightsAsTheChosenLanguage() throws Exception {
        CodeEditText text = open("script.txt", "def main():\n    return None\n");
        // A .txt name gets no colours, so the Python colour later can only come from the picker.
        assertNull(SyntaxHighlighterTest.colourOf(text.getText(), "def"));

        select(Ids.action_language, null);
        String[] names = activity.getResources().getStringArray(StringArrayIds.names);
        // Python's row is looked up by name in the names array rather than by a fixed index.
        choose(dialog("LanguagePickerDialog"), Arrays.asList(names).indexOf("Python"));
        assertTrue(text.getHighlighter().getPatterns() instanceof PythonPatterns);
        // "def" must carry the keyword colour of the editor's theme.
        assertEquals(text.getHighlighter().getTheme().keyword.foreground,
                SyntaxHighlighterTest.colourOf(text.getText(), "def"));
    }

    @Test
    public void theColourThemePickerGivesTheEditorTheThemesColours() throws Exception {
        CodeEditText text = open("theme.sh", "echo themed\n");
        select(Ids.action_color_theme, null);
        // Row 2 of the theme picker is expected to be obsidian; the asserts check its id, the
        // editor background and the colour on "echo".
        choose(dialog("ColorThemePickerDialog"), 2);
        assertEquals("obsidian", FileSettings.getInstance().getColorTheme().getId());
        assertEquals(0xFF293134, ((ColorDrawable) editor().getBackground()).getColor());
        assertEquals(0xFF93C763, (int) SyntaxHighlighterTest.colourOf(text.getText(), "echo"));
    }

    @Test
    public void undoAndRedoFromTheMenuAndTheKeyboard() throws Exception {
        CodeEditText text = open("undo.txt", "one");
        text.append(" two");
        // Undo takes back the appended " two" as one step.
        select(Ids.action_undo, null);
        assertEquals("one", text.getText().toString());
        select(Ids.action_redo, null);
        assertEquals("one two", text.getText().toString());

        // The same Ctrl+Z event is reused for each press.
        KeyEvent ctrlZ = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0, KeyEvent.META_CTRL_ON);
        text.onKeyDown(KeyEvent.KEYCODE_Z, ctrlZ);
        assertEquals("one", text.getText().toString());
        text.onKeyDown(KeyEvent.KEYCODE_Y, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Y, 0, KeyEvent.META_CTRL_ON));
        assertEquals("one two", text.getText().toString());
        // This press undoes back to "one".
        text.onKeyDown(KeyEvent.KEYCODE_Z, ctrlZ);
        // with nothing left to undo, Ctrl+Z does nothing
        text.onKeyDown(KeyEvent.KEYCODE_Z, ctrlZ);
        assertEquals("one", text.getText().toString());
    }

    @Test
    public void findSelectsTheNextAndPreviousMatchUntilClosed() throws Exception {
        CodeEditText text = open("find.txt", "alpha beta alpha\n");
        // The query is in capitals and the text lowercase, so the matches found show that the
        // search ignores case.
        fragment().onQueryTextSubmit("ALPHA");
        // Polls until findMatch reports a match; the selection then starts at the first "alpha",
        // index 0.
        Idle.until(() -> fragment().editor.getEditor().findMatch(true));
        assertEquals(0, text.getSelectionStart());
        select(Ids.action_find_next, null);
        // The second "alpha" starts after "alpha beta ", 5 + 1 + 4 + 1 = 11 characters, and ends
        // at 16.
        assertEquals(11, text.getSelectionStart());
        assertEquals(16, text.getSelectionEnd());
        // Previous goes back to the first match at 0.
        select(Ids.action_find_previous, null);
        assertEquals(0, text.getSelectionStart());

        select(Ids.action_close_search, null);
        assertFalse(fragment().searching);
        // Once closed, findMatch has no query left to match.
        assertFalse(text.findMatch(true));
    }

    @Test
    public void goToLineMovesTheCursorToTheLinesStart() throws Exception {
        CodeEditText text = open("lines.txt", "first\nsecond\nthird\n");
        text.updateRealLines(); // as drawing does
        select(Ids.action_go_to_line, null);
        AlertDialog dialog = dialog("GoToLineDialog");
        ((android.widget.EditText) dialog.findViewById(Ids.editor_input)).setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advances the main looper's clock by 600 ms, not just to now, so work posted with a delay
        // up to then also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(13, text.getSelectionStart());
    }

    @Test
    public void theTextSizeDialogSetsTheEditorsSize() throws Exception {
        CodeEditText text = open("size.txt", "sized");
        select(Ids.action_text_size, null);
        AlertDialog dialog = dialog("TextSizeDialog");
        ((DiscreteSeekBar) dialog.findViewById(Ids.editor_seek_bar)).setProgress(24);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(24, FileSettings.getInstance().getTextSize());
        // The size is kept in sp, so 24 times scaledDensity is the pixel size the view reports,
        // within 0.01.
        assertEquals(24 * activity.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
    }

    @Test
    public void wrapLinesAndLineNumbersFollowTheirSwitches() throws Exception {
        open("wrap.txt", "a long line");
        // Turning wrap off swaps the scroller for a TwoDScrollView, and turning it on brings back
        // a plain ScrollView.
        select(Ids.action_wrap_lines, true);
        assertTrue(editor().getScroller() instanceof TwoDScrollView);
        assertFalse(FileSettings.getInstance().isLineWrapEnabled());
        select(Ids.action_wrap_lines, false);
        assertTrue(editor().getScroller() instanceof ScrollView);

        select(Ids.action_line_numbers, true);
        assertFalse(FileSettings.getInstance().isLineNumbersEnabled());
        select(Ids.action_line_numbers, false);
        assertTrue(FileSettings.getInstance().isLineNumbersEnabled());
    }

    @Test
    public void anEncodingPickedTakesTheTextThroughThatEncoding() throws Exception {
        // é has no US-ASCII byte, so the text read through US-ASCII shows it as "?" while the
        // ASCII letters stay.
        CodeEditText text = open("enc.txt", "caf\u00e9 ok");
        select(Ids.action_encoding, null);
        AlertDialog dialog = dialog("EncodingPickerDialog");
        ListView list = dialog.getListView();
        int ascii = 0;
        while (!"US-ASCII".equals(list.getAdapter().getItem(ascii))) ascii++;
        choose(dialog, ascii);
        assertEquals("US-ASCII", fragment().getEncoding());
        assertEquals("caf? ok", text.getText().toString());
    }

    @Test
    public void theEncodingPickerChecksTheDetectedCharsetWhateverItsCaseOrAlias() throws Exception {
        open("latin1.txt", "caf\u00e9 ok", StandardCharsets.ISO_8859_1);
        // The detector names the ISO-8859-1 bytes WINDOWS-1252 in upper case, yet the picker must
        // check its own "windows-1252" row, so its match ignores case.
        assertEquals("WINDOWS-1252", fragment().getEncoding());
        select(Ids.action_encoding, null);
        ListView list = dialog("EncodingPickerDialog").getListView();
        assertEquals("windows-1252", list.getAdapter().getItem(list.getCheckedItemPosition()));

        // A second open replaces the activity, with text written as TIS-620 bytes for detection.
        open("thai.txt", "\u0e20\u0e32\u0e29\u0e32\u0e44\u0e17\u0e22\u0e40\u0e1b\u0e47\u0e19\u0e20\u0e32\u0e29\u0e32"
                + "\u0e17\u0e35\u0e48\u0e2a\u0e27\u0e22\u0e07\u0e32\u0e21\u0e41\u0e25\u0e30\u0e21\u0e35\u0e1b\u0e23\u0e30"
                + "\u0e27\u0e31\u0e15\u0e34\u0e28\u0e32\u0e2a\u0e15\u0e23\u0e4c\u0e22\u0e32\u0e27\u0e19\u0e32\u0e19",
                Charset.forName("TIS-620"));
        // Here the detected name TIS620 differs from the row TIS-620 by more than case, so the
        // picker must match charset aliases too.
        assertEquals("TIS620", fragment().getEncoding());
        select(Ids.action_encoding, null);
        list = dialog("EncodingPickerDialog").getListView();
        assertEquals("TIS-620", list.getAdapter().getItem(list.getCheckedItemPosition()));
    }

    @Test
    public void theFontSubmenuSetsTheFontFamily() throws Exception {
        open("font.txt", "fonts");
        // The group id marks it as a font item; item 0 must set monospace and end up checked.
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(Ids.group_fonts);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        assertEquals("monospace", FileSettings.getInstance().getFontFamily());
        assertTrue(item.isChecked());
    }

    @Test
    public void printHandsTheTextToThePrintManager() throws Exception {
        open("print.txt", "to paper");
        PrintDocumentAdapter[] printed = new PrintDocumentAdapter[1];
        String[] names = new String[1];
        // A dynamic proxy implements IPrintManager: its print call records the job name and pulls
        // the document adapter out of the wrapper's private mDocumentAdapter field, and every
        // other call returns null. A PrintManager built on it is then set as the activity's print
        // service, so the menu's print reaches the proxy.
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        names[0] = (String) args[0];
                        Field adapter = args[1].getClass().getDeclaredField("mDocumentAdapter");
                        adapter.setAccessible(true);
                        printed[0] = (PrintDocumentAdapter) adapter.get(args[1]);
                        return new android.os.Bundle();
                    }
                    return null;
                });
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext()))
                .setSystemService(Context.PRINT_SERVICE, new PrintManager(activity, service, 0, 0));
        select(Ids.action_print, null);
        // The print job is named after the file.
        assertEquals("print.txt", names[0]);
        assertNotNull(printed[0]);
    }
}

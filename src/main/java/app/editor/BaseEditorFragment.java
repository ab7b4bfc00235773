/*
 * Keeps the editor's text in step with one file. The subclass reports the current text through
 * getText, and this class compares it with the last loaded or saved copy in content to decide
 * whether the file has unsaved changes. The answer drives three things: the asterisk in the action
 * bar subtitle, the back-press prompt and the save paths. onCreate registers the fragment with
 * EventBus and onDestroy unregisters it. In between, the read and write events are handled only
 * when their file equals the field file, so that field must be set before a read or write task
 * starts.
 */
package app.editor;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import app.core2.AppContext;
import app.core.common.ui.fragments.BaseFragment;
import app.util.FileStreams;
import app.util.Log2;
import app.util.ToastUtil;
import app.util.Keyboard;
import app.res.ids.Ids;
import app.res.ids.StringRes2;
import app.res.ids.StyleIds;
import app.files.EditorFonts;
import app.files.FileReadTask;
import app.files.FileSettings;
import app.files.WriteFileTask;
import app.ui.dialog.ColorThemePickerDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EncodingPickerDialog;
import app.ui.dialog.GoToLineDialog;
import app.ui.dialog.LanguagePickerDialog;
import app.ui.dialog.SaveAsDialog;
import app.ui.dialog.TextSizeDialog;
import app.core.editor.listeners.FabMenuListener;
import app.editor.theme.EditorTheme;
import app.textkit.core.style.StyledTextBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.GenericPatterns;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.texteditor.activities.TextEditorActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract base for the editor screens. Subclasses supply showText and getText; this class tracks
 * the file, its last loaded or saved text, the encoding and the read state, and receives read and
 * write results over EventBus.
 */
public abstract class BaseEditorFragment extends BaseFragment implements ColorThemePickerDialog.OnThemeSelectedListener,
        EncodingPickerDialog.OnEncodingPickedListener, TextSizeDialog.OnTextSizeChangedListener,
        ConfirmDialog.OnConfirmListener, GoToLineDialog.OnLineChosenListener, DirectoryPickerDialog.OnDirectorySelectedListener,
        SaveAsDialog.OnSaveAsListener,
        LanguagePickerDialog.OnLanguagePickedListener, FabMenuListener, SearchView.OnQueryTextListener {
    /**
     * Shared settings object that holds the font family, colour theme, toggle states and recent
     * files, and that the subclass also writes to.
     */
    protected final FileSettings settings = FileSettings.getInstance();
    /**
     * Name of the platform default charset, which the subclass uses as the encoding until the
     * arguments or a read result replace it.
     */
    static final String defaultEncoding = Charset.defaultCharset().name();
    /**
     * List of font choices in a fixed order: each font's index becomes its submenu item id, and
     * onOptionsItemSelected looks the font up by that id, so the order must stay the same between
     * the two.
     */
    static final List<EditorFonts.FontOption> fonts = EditorFonts.getFonts();

    protected CircularProgressBar progressBar;
    protected LocalFile file;
    /**
     * Baseline text from the last read, the arguments or a successful write; while it is null,
     * hasUnsavedChanges reports false.
     */
    protected String content;
    protected String encoding;
    protected boolean reading;
    /**
     * Unsaved state found by the last updateSubtitle run; the subclass compares it with the text
     * to rebuild the subtitle only when the state flips, and it survives recreation through the
     * bundle.
     */
    protected boolean changed;
    /**
     * When true, the options menu is the search menu instead of the full editor menu, and back or
     * close-search returns to the full menu.
     */
    protected boolean searching;

    // Shows the progress bar only while the file is still being read
    protected final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted with a delay, so this check keeps the bar hidden if the read
            // finished first.
            if (reading) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };


    abstract public void showText(final String content);


    abstract public String getText();

    /**
     * The subtitle is the file name, preceded by an asterisk in the accent colour when there are
     * unsaved changes. The method also updates changed. With no file it returns early and leaves
     * changed as it was.
     */
    protected void updateSubtitle() {
        if (file == null) {
            return;
        }

        StyledTextBuilder subtitle = new StyledTextBuilder();
        subtitle.beginSpan();
        if (hasUnsavedChanges()) {
            subtitle.appendColored(getActivityHolder().getAccentColor(), "*");
            changed = true;
        } else {
            changed = false;
        }
        subtitle.append(file.name);
        subtitle.endSpan();

        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            ActionBar support = appCompatActivity.getSupportActionBar();
            if (support != null) {
                support.setSubtitle(subtitle.build());
                return;
            }
        }

        // Reached when the activity is not an AppCompatActivity or has no support action bar.
        android.app.ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle.build());
        }
    }

    @Override
    public void onColorThemeChanged(EditorTheme editorTheme) {
    }

    @Override
    public void onLanguagePicked(String language, String extension) {

    }

    @Override
    public void onDirectorySelected(LocalFile file) {
        // The parameter is the picked directory and hides the field, so this.file names the open
        // file; with no open file, unknown.txt is offered as the name.
        File fromFile = this.file;
        String name = fromFile == null ? "unknown.txt" : fromFile.getName();
        SaveAsDialog.show(getActivity(), file, name);
    }

    @Override
    public void onTextSizeChanged(int size) {

    }

    @Override
    public void onEncodingPicked(String encoding) {

    }

    // Monospace is used for files that have a dedicated syntax highlighter
    protected String getFontFamily() {
        String fontFamily = "sans-serif";

        try {
            if (file != null) {
                String content = FileStreams.getExtension(file);
                // A file with no extension skips building a highlighter and keeps sans-serif; any
                // exception also leaves sans-serif.
                if (!TextUtils.isEmpty(content)) {
                    SyntaxColorTheme theme = settings.getColorTheme().createTheme(getActivity());
                    SyntaxHighlighter highlighter = SyntaxHighlighter.createHighlighter(theme, FileStreams.getExtension(file));
                    System.out.println(highlighter.getPatterns().getClass().getName());
                    // GenericPatterns means no language-specific rules were found, so proportional
                    // text is kept; every other pattern class picks monospace.
                    fontFamily = highlighter.getPatterns().getClass().equals(GenericPatterns.class) ? "sans-serif" : "monospace";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fontFamily;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onSaveAs(File file) {
        // The field is replaced before the task starts because the write result is matched against
        // this.file; the posted event lets the activity refresh its recent-files list.
        this.file = new LocalFile(file);
        settings.addRecentFile(this.file);
        EventBus.getDefault().post(new TextEditorActivity.RecentFilesChanged());
        Keyboard.hide(getView());
        new WriteFileTask(getFile(), getText(), getEncoding()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final String getEncoding() {
        return encoding;
    }

    public final LocalFile getFile() {
        return file;
    }

    public boolean hasUnsavedChanges() {
        // False during a read, because the editor may not hold the file yet. Example: with content
        // "ab" and editor text "abc" it returns true, and after deleting back to "ab" it returns
        // false.
        return !reading && content != null && !TextUtils.equals(content, getText());
    }

    @Override
    public void onLineChosen(int lineNumber) {

    }

    @Override
    public boolean onBackPressed() {
        // Closing search takes priority and consumes the press. Next, if there are unsaved changes
        // or no file has been chosen yet, the save prompt opens, even for unchanged text when
        // there is no file. Returning false lets normal back handling run.
        if (searching) {
            searching = false;
            getActivity().invalidateOptionsMenu();
            return true;
        } else if (hasUnsavedChanges() || file == null) {
            new ConfirmDialog().show(getFragmentManager(), "SaveFilePromptDialog");
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registering here, before the view exists, means the read started in the subclass's
        // onViewCreated cannot post events before this fragment is listening.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops a pending progress runnable so it cannot run against a destroyed view.
        AppContext.getMainHandler().removeCallbacks(showProgressRunnable);
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields must be restored before the subclass's onViewCreated continues, because it
        // builds on the restored file, content and encoding.
        restoreState(savedInstanceState);

        progressBar = (CircularProgressBar) view.findViewById(Ids.progress);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!searching) {
            inflater.inflate(StyleIds.editor, menu);
            menu.findItem(Ids.action_syntax_highlighting).setChecked(settings.isSyntaxHighlightEnabled());
            menu.findItem(Ids.action_wrap_lines).setChecked(settings.isLineWrapEnabled());
            menu.findItem(Ids.action_line_numbers).setChecked(settings.isLineNumbersEnabled());

            // The print item is hidden on versions before KitKat.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                menu.findItem(Ids.action_print).setVisible(false);
            }

            // Checks the stored font family, or the default from getFontFamily when none is
            // stored; item id i matches the index into fonts.
            String fontFamilyName = settings.getFontFamilyOrDefault(getFontFamily());
            SubMenu subMenu = menu.findItem(Ids.action_font).getSubMenu();
            for (int i = 0; i < fonts.size(); i++) {
                EditorFonts.FontOption font = fonts.get(i);
                subMenu.add(Ids.group_fonts, i, 0, font.getName()).setCheckable(true).setChecked(font.family.equals(fontFamilyName));
            }
            // Exclusive checking, so only one font shows as selected.
            subMenu.setGroupCheckable(Ids.group_fonts, true, true);
            SearchView searchView = (SearchView) menu.findItem(Ids.action_search).getActionView();
            searchView.setOnQueryTextListener(this);
        } else {
            inflater.inflate(StyleIds.editor_search, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in restoreState.
        bundle.putParcelable("file", file);
        bundle.putBoolean("reading", reading);
        bundle.putString("content", content);
        bundle.putString("encoding", encoding);
        bundle.putBoolean("changes", changed);
    }

    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            file = savedInstanceState.getParcelable("file");
            reading = savedInstanceState.getBoolean("reading");
            content = savedInstanceState.getString("content");
            encoding = savedInstanceState.getString("encoding");
            changed = savedInstanceState.getBoolean("changes");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileReadTask.StartEvent startEvent) {
        // Every registered editor receives all read events, so only a start for this fragment's
        // file sets reading.
        if (startEvent.file.equals(file)) {
            reading = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileReadTask.ReadResult readResult) {
        if (readResult.file.equals(file)) {
            // The subtitle is built while reading is still true, so hasUnsavedChanges is false and
            // no asterisk appears. On an error or missing data, content and the shown text stay as
            // they were.
            updateSubtitle();
            reading = false;
            progressBar.setVisibility(View.GONE);
            if (readResult.error == null && readResult.data != null) {
                content = readResult.toText();
                encoding = readResult.encoding;
                showText(content);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileReadTask.ProgressEvent progressEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WriteFileTask writeFileTask) {
        // The task posts itself as the event. On success, the written text becomes the baseline
        // and the subtitle is compared with the editor's current text, which may differ if editing
        // continued during the write.
        if (writeFileTask.file.equals(file)) {
            if (writeFileTask.result) {
                Log2.info("Saved " + file);
                content = writeFileTask.content;
                updateSubtitle();

                // Set on the save-and-exit and confirm-dialog paths: shows a toast and closes the
                // activity, and the snackbar below is still built afterwards.
                if (writeFileTask.rootRequested) {
                    ToastUtil.showToast(getString(StringRes2.file_saved, file.name));
                    getActivity().finish();
                }

                Snackbar snackbar = Snackbar.make(getView(), getString(StringRes2.file_saved, file.name), Snackbar.LENGTH_LONG);
                TextView tv = snackbar.getView().findViewById(Ids.snackbar_text);
                tv.setTextColor(Color.WHITE);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(getView(), getString(StringRes2.error_saving_file, file.name), Snackbar.LENGTH_LONG);
                TextView tv = snackbar.getView().findViewById(Ids.snackbar_text);
                // Failure text gets a fixed colour, where success text is white.
                tv.setTextColor(0xffe53935);
                snackbar.show();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public void onConfirm(boolean save) {
        // Saving with no file starts the picker chain: onDirectorySelected, then SaveAsDialog,
        // then onSaveAs. Otherwise the file is written in root mode, which closes the activity
        // once the write succeeds. Declining closes without saving.
        if (save) {
            if (getFile() == null) {
                DirectoryPickerDialog.show(getActivity());
            } else {
                new WriteFileTask(getFile(), getText(), getEncoding()).setRootMode(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            getActivity().finish();
        }
    }
}

/*
 * Concrete editor built on a CodeEditor widget. When the arguments carry both text and encoding it
 * shows them at once; otherwise it starts a FileReadTask, and the base class's event handler later
 * calls showText. A TextWatcher refreshes the subtitle only when the unsaved state flips. Menu
 * items and dialog callbacks act on the widget and write lasting choices to settings.
 */
package app.editor;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.core2.AppContext;
import app.theme.util.ViewGroupUtils;
import app.util.FileStreams;
import app.util.ScreenUtil;
import app.util.ToastUtil;
import app.res.ids.Ids;
import app.res.ids.LayoutRes;
import app.res.ids.StringRes2;
import app.files.EditorFonts;
import app.files.FileReadTask;
import app.files.WriteFileTask;
import app.ui.dialog.ColorThemePickerDialog;
import app.ui.dialog.EncodingPickerDialog;
import app.ui.dialog.GoToLineDialog;
import app.ui.dialog.LanguagePickerDialog;
import app.ui.dialog.TextSizeDialog;
import app.core.editor.utils.ShareUtils;
import app.editor.theme.EditorTheme;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.safedk.android.utils.Logger;

import java.io.UnsupportedEncodingException;

public class EditorFragment extends BaseEditorFragment implements TextWatcher {

    /**
     * Assigned in onViewCreated; every method that uses it assumes the view has been created.
     */
    protected CodeEditor editor;

    /**
     * Only when both content and encoding are present does the fragment skip reading the file; the
     * file key matches the one given to the properties screen.
     */
    public static EditorFragment newInstance(LocalFile file, String content, String encoding) {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.jrummyapps.FILE", file);
        args.putString("content", content);
        args.putString("encoding", encoding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The subtitle is rebuilt only when the state changes. Example: with baseline "ab", typing
        // "abc" marks the file changed, further typing skips the rebuild, and deleting back to
        // "ab" clears the mark. While content is null, the second branch runs on each edit but
        // changed stays false.
        if (changed && TextUtils.equals(content, s.toString())) {
            updateSubtitle();
        } else if (!changed && !TextUtils.equals(content, s.toString())) {
            updateSubtitle();
        }
    }

    @Override
    public void onTextSizeChanged(int newTextSize) {
        settings.setTextSize(newTextSize);
        editor.getEditor().setTextSize(newTextSize);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onEncodingPicked(String newEncoding) {
        if (!TextUtils.equals(this.encoding, newEncoding)) {
            try {
                // Encodes the current text in the new charset and decodes it again; characters
                // that charset cannot represent come back as its replacement. The field changes
                // only when this succeeds, and later saves use it.
                byte[] bytes = editor.getEditor().getText().toString().getBytes(newEncoding);
                editor.getEditor().setText(new String(bytes, newEncoding));
                editor.getEditor().rehighlight();
                this.encoding = newEncoding;
            } catch (UnsupportedEncodingException e) {
                ToastUtil.showToast("Unsupported encoding");
            } catch (OutOfMemoryError err) {
                Log.e("FileReadTask", err.getMessage(), err);
            }
        }
    }

    @Override
    public String getText() {
        return editor.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_editor, parent, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        int groupId = item.getGroupId();

        if (groupId == Ids.group_fonts) {
            // The item id is the font's index in fonts, as assigned in onCreateOptionsMenu.
            EditorFonts.FontOption font = fonts.get(item.getItemId());
            settings.setFontFamily(font.family);
            editor.getEditor().setTypeface(Typeface.create(font.family, Typeface.NORMAL));
            item.setChecked(true);
        } else {
            if (id == Ids.action_save || id == Ids.action_save_and_exit) {
                // Root mode is set only for save-and-exit, which makes the base class close the
                // activity after a successful write; onPrepareOptionsMenu hides both items when
                // there is no file.
                new WriteFileTask(getFile(), getText(), getEncoding()).setRootMode(item.getItemId() == Ids.action_save_and_exit)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (id == Ids.action_save_as) {
                if (file != null) {
                    DirectoryPickerDialog.show(getActivity(), file.getParentFile());
                } else {
                    DirectoryPickerDialog.show(getActivity());

                }
            } else if (id == Ids.action_print) {
                final StringBuilder text = new StringBuilder(getText());
                String fileName = file != null ? file.name : null;
                // Without a file, the size falls back to the text's length in characters.
                long fileSize = file != null ? file.length() : text.length();
                ShareUtils.print(getActivity(), fileName, fileSize, text);
            } else if (id == Ids.action_undo) {
                editor.getEditor().undo();
            } else if (id == Ids.action_redo) {
                editor.getEditor().redo();
            } else if (id == Ids.action_text_size) {
                TextSizeDialog.show(getActivity(), ScreenUtil.pxToSp(editor.getEditor().getTextSize()));
            } else if (id == Ids.action_color_theme) {
                ColorThemePickerDialog.show(getActivity(), settings.getColorTheme().getId());
            } else if (id == Ids.action_syntax_highlighting) {
                item.setChecked(!item.isChecked());
                // Toggling on builds a highlighter for the file's extension, or for an empty
                // extension when there is no file; toggling off passes null, which removes
                // highlighting.
                SyntaxHighlighter highlighter = null;
                if (item.isChecked()) {
                    SyntaxColorTheme theme = settings.getColorTheme().createTheme(getActivity());
                    highlighter = SyntaxHighlighter.createHighlighter(theme, file == null ? "" : FileStreams.getExtension(file));
                }
                editor.setHighlighter(highlighter);
            } else if (id == Ids.action_wrap_lines) {
                item.setChecked(!item.isChecked());
                settings.setLineWrapEnabled(item.isChecked());
                editor.setWrapLines(item.isChecked());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On M and later, the scroller's edge glow is recoloured with the primary
                    // colour after a wrap change.
                    ViewGroupUtils.setEdgeGlowColor(editor.getScroller(), getActivityHolder().getPrimaryColor());
                }
            } else if (id == Ids.action_line_numbers) {
                item.setChecked(!item.isChecked());
                settings.setLineNumbersEnabled(item.isChecked());
                editor.getEditor().setShowLineNumbers(item.isChecked());
            } else if (id == Ids.action_go_to_line) {
                GoToLineDialog.show(getActivity(), editor.getEditor().getRealLineCount());
            } else if (id == Ids.action_language) {
                LanguagePickerDialog.show(getActivity(), editor.getEditor().getHighlighter().getLanguage());
            } else if (id == Ids.action_encoding) {
                EncodingPickerDialog.show(getActivity(), encoding);
            } else if (id == Ids.action_find_next) {
                editor.getEditor().findMatch(true);
            } else if (id == Ids.action_find_previous) {
                editor.getEditor().findMatch(false);
            } else if (id == Ids.action_close_search) {
                // Leaves search mode, rebuilds the full menu and clears the highlighted matches.
                searching = false;
                getActivity().invalidateOptionsMenu();
                editor.getEditor().clearSearch();
            } else if (id == Ids.action_properties) {
                Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
                intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
                startFragmentActivity(this, intent);
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (!searching) {
            // Runs each time the menu is prepared, so undo and redo follow the editor's history;
            // save, save-and-exit and properties need a file.
            menu.findItem(Ids.action_undo).setVisible(editor.getEditor().canUndo());
            menu.findItem(Ids.action_redo).setVisible(editor.getEditor().canRedo());
            menu.findItem(Ids.action_save).setVisible(file != null);
            menu.findItem(Ids.action_save_and_exit).setVisible(file != null);
            menu.findItem(Ids.action_properties).setVisible(file != null);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Search mode is set before the menu is invalidated, so onCreateOptionsMenu inflates the
        // search menu; findMatch(true) jumps to the first match going forward.
        searching = true;
        editor.getEditor().search(query);
        editor.getEditor().findMatch(true);
        getActivity().invalidateOptionsMenu();
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editor = (CodeEditor) findView(Ids.code_editor);
        // The starting encoding, replaced by the arguments or by a read result.
        encoding = defaultEncoding;
        editor.getEditor().addTextChangedListener(this);
        // On a fresh start the file is not set yet, so getFontFamily returns sans-serif unless a
        // font family is stored.
        editor.getEditor().setTypeface(Typeface.create(settings.getFontFamilyOrDefault(getFontFamily()), Typeface.NORMAL));
        editor.setColorTheme(settings.getColorTheme().createTheme(getActivity()));

        // Runs only on first creation; after recreation, restoreState has already filled the
        // fields.
        if (savedInstanceState == null && getArguments() != null && getArguments().containsKey("com.jrummyapps.FILE")) {
            file = getArguments().getParcelable("com.jrummyapps.FILE");
            editor.getEditor().setExtension(FileStreams.getExtension(file));
            if (getArguments().containsKey("content") && getArguments().containsKey("encoding")) {
                // Called while content is still null, so the subtitle shows the name without an
                // asterisk.
                updateSubtitle();
                content = getArguments().getString("content");
                encoding = getArguments().getString("encoding");
                progressBar.setVisibility(View.GONE);
                showText(content);
            } else {
                updateSubtitle();
                FileReadTask.execute(file);
                // The progress bar appears only if the read takes longer than 500 ms, because the
                // runnable checks the reading flag set by StartEvent.
                AppContext.getMainHandler().postDelayed(showProgressRunnable, 500L);
            }
        }
    }

    @Override
    public void onLineChosen(final int lineNumber) {
        editor.postDelayed(new Runnable() {
            @Override
            public void run() {
                String[] split = editor.getText().toString().split("\n");

                // Character offset of the start of the chosen line
                int pos = 0;
                int n = lineNumber - 1;
                for (int i = 0; i < split.length; i++) {
                    if (i != n) {
                        pos += split[i].length() + 1;
                    } else {
                        break;
                    }
                }

                editor.getEditor().setSelection(pos);
                editor.smoothScrollToLine(lineNumber);
            }
        }, 500L);
    }

    @Override
    public void showText(String content) {
        editor.setText(content);
    }

    @Override
    public void onColorThemeChanged(EditorTheme editorTheme) {
        settings.setColorTheme(editorTheme);
        SyntaxColorTheme theme = editorTheme.createTheme(getActivity());
        editor.setColorTheme(theme);
    }

    @Override
    public void onLanguagePicked(String language, String extension) {
        // The automatic choice goes back to the file's own extension.
        if (extension.equals(getString(StringRes2.language_auto))) {
            extension = FileStreams.getExtension(file);
        }
        editor.getEditor().setExtension(extension);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later, the old colour and typeface spans are removed before rehighlighting
            // so they do not linger.
            SyntaxHighlighter.removeSpansOfType(editor.getEditor().getText(), ForegroundColorSpan.class);
            SyntaxHighlighter.removeSpansOfType(editor.getEditor().getText(), BackgroundColorSpan.class);
            SyntaxHighlighter.removeSpansOfType(editor.getEditor().getText(), TypefaceSpan.class);
        }
        editor.getEditor().rehighlight();
    }

    public static void startFragmentActivity(Fragment fragment, Intent intent) {
        // Logs the call, then ignores a null intent and otherwise starts it from the given
        // fragment.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}

/*
 * Shows and edits a file's text inside a WebEditor page. The text arrives either preloaded through
 * the newInstance arguments or, when those are absent, through a FileReadTask started from
 * onViewCreated; showText stores it in `text` and pushes it to the page. Edits come back by a
 * round trip: the page calls the bridge's onTextChanged, which 50 ms later asks the page to call
 * afterTextChanged with its current innerText, and that value replaces `text`. Saving and encoding
 * changes start from `text`, so they see the page only as of its last report. The `searching` flag
 * switches between the search menu and the normal menu, and each change is followed by
 * invalidateOptionsMenu.
 */
package app.editor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import app.core2.AppContext;
import app.util.ToastUtil;
import app.res.ids.Ids;
import app.res.ids.LayoutRes;
import app.ui.dialog.ColorThemePickerDialog;
import app.ui.dialog.EncodingPickerDialog;
import app.ui.dialog.TextSizeDialog;
import app.files.EditorFonts;
import app.files.FileReadTask;
import app.files.WriteFileTask;
import app.editor.theme.EditorTheme;
import app.core.editor.utils.ShareUtils;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.texteditor.widget.WebEditor;

import java.io.UnsupportedEncodingException;

/**
 * Editor backed by a WebEditor page. `text` holds the text shown, then the latest value the page
 * reports through EditorJsBridge.
 */
public class EditorFragment2 extends BaseEditorFragment {

    protected WebEditor editor;
    protected String text;

    /**
     * Packs the file, content and encoding into the arguments. onViewCreated uses content and
     * encoding only when both keys are present, and in that case it skips the file read. A null
     * content still counts as present, because containsKey checks only the key.
     */
    public static EditorFragment2 newInstance(LocalFile file, String content, String encoding) {
        EditorFragment2 fragment = new EditorFragment2();
        Bundle args = new Bundle();
        args.putParcelable("com.jrummyapps.FILE", file);
        args.putString("content", content);
        args.putString("encoding", encoding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTextSizeChanged(int textSize) {
        editor.setTextSize(textSize);
    }

    @Override
    public void onEncodingPicked(String encoding) {
        // Re-encodes only when the choice differs, and TextUtils.equals treats two nulls as equal.
        // The text is encoded to bytes in the new charset and decoded with that same charset, and
        // the result goes to the page. `encoding` is updated only after both steps succeed. An
        // unknown charset leaves the page and `encoding` unchanged and shows a toast, while an
        // OutOfMemoryError is only logged.
        if (!TextUtils.equals(this.encoding, encoding)) {
            try {
                byte[] bytes = getText().getBytes(encoding);
                editor.setText(new String(bytes, encoding));
                this.encoding = encoding;
            } catch (UnsupportedEncodingException e) {
                ToastUtil.showToast("Unsupported encoding");
            } catch (OutOfMemoryError e) {
                Log.e("FileReadTask", e.getMessage(), e);
            }
        }
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Outside a search, hides the seven editor menu items the web page cannot do. While
        // searching, the search menu is shown instead. actionCloseSearch resets `searching`.
        if (!searching) {
            menu.findItem(Ids.action_undo).setVisible(false);
            menu.findItem(Ids.action_redo).setVisible(false);
            menu.findItem(Ids.action_syntax_highlighting).setVisible(false);
            menu.findItem(Ids.action_wrap_lines).setVisible(false);
            menu.findItem(Ids.action_line_numbers).setVisible(false);
            menu.findItem(Ids.action_go_to_line).setVisible(false);
            menu.findItem(Ids.action_language).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentWebEditor, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int groupId = item.getGroupId();
        int id = item.getItemId();

        // Font items sit in their own menu group, and the item id is also the key into `fonts`.
        if (groupId == Ids.fontGroup) {

            EditorFonts.FontOption fontOption = fonts.get(item.getItemId());
            editor.setFontFamily(fontOption.family);
            item.setChecked(true);

        } else if (id == Ids.actionSave || id == Ids.actionSaveAsRoot) {

            // Saves `text`, not a fresh read of the page. The thread pool executor lets the write
            // run alongside other AsyncTasks instead of queueing on the serial default.
            new WriteFileTask(getFile(), getText(), getEncoding())
                    .setRootMode(item.getItemId() == Ids.actionSaveAsRoot)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (id == Ids.actionChooseDirectory) {

            // Opens the picker at the file's parent folder when a file is known, and otherwise
            // with the dialog's own default start.
            if (file != null) {
                DirectoryPickerDialog.show(getActivity(), file.getParentFile());
            } else {
                DirectoryPickerDialog.show(getActivity());
            }

        } else if (id == Ids.actionPrint) {

            // Asks the page to send its current innerText to the bridge's printDocument, which
            // shares it. So printing takes the text straight from the page rather than from
            // `text`.
            editor.loadUrl("javascript:window.editable.printDocument(document.getElementById('text').innerText);");

        } else if (id == Ids.actionTextSize) {

            TextSizeDialog.show(getActivity(), editor.getTextSize());

        } else if (id == Ids.actionColorTheme) {

            ColorThemePickerDialog.show(getActivity(), settings.getColorTheme().getId());

        } else if (id == Ids.actionEncoding) {

            EncodingPickerDialog.show(getActivity(), encoding);


        } else if (id == Ids.actionFindNext) {
            // findNext(true) steps forward through the matches from the last find call, and false
            // steps backward.
            editor.findNext(true);

        } else if (id == Ids.actionFindPrevious) {
            editor.findNext(false);

        } else if (id == Ids.actionCloseSearch) {
            // Clearing `searching` and then invalidating makes onCreateOptionsMenu run again,
            // which hides the unsupported items once more.
            searching = false;
            editor.clearMatches();
            getActivity().invalidateOptionsMenu();

        } else if (id == Ids.actionProperties) {

            Intent intent = new Intent(getActivity(), FilePropertiesActivity.class);
            intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // While a submitted search is active, typing doesn't re-run the search. From API 16 the
        // asynchronous findAllAsync is used, and older versions fall back to the blocking findAll.
        if (searching) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editor.findAllAsync(newText);
        } else {
            editor.findAll(newText);
        }
        return super.onQueryTextSubmit(newText);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Marks the search as active so that the rebuilt menu shows the search items in place of
        // the editor items.
        searching = true;
        getActivity().invalidateOptionsMenu();
        return super.onQueryTextSubmit(query);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editor = findView(Ids.webEditor);
        // The page script calls back into this bridge, and the loadUrl calls in this class reach
        // it as window.editable.
        editor.setEditableInterface(new EditorJsBridge());

        // `file` has to be set here, before updateSubtitle and FileReadTask below use it.
        file = getArguments().getParcelable("com.jrummyapps.FILE");

        // The background and foreground come from the stored color theme, so the page matches the
        // last theme saved by onColorThemeChanged.
        SyntaxColorTheme colorTheme = settings.getColorTheme().createTheme(getActivity());
        editor.setBackgroundColor(colorTheme.background);
        editor.setTextColor(colorTheme.foreground);

        // With preloaded content, the progress bar is hidden at once and the text is shown
        // directly. `content` keeps the original text, and afterTextChanged compares against it to
        // decide whether the file counts as changed.
        if (getArguments().containsKey("content") && getArguments().containsKey("encoding")) {
            updateSubtitle();
            this.content = getArguments().getString("content");
            this.encoding = getArguments().getString("encoding");
            progressBar.setVisibility(View.GONE);
            showText(content);

        } else {
            // Without preloaded content, the file is read in the background, and the progress
            // indicator is scheduled 500 ms later instead of being shown at once.
            updateSubtitle();
            FileReadTask.execute(file);
            AppContext.getMainHandler().postDelayed(showProgressRunnable, 500);
        }
    }

    @Override
    public void showText(String text) {
        // Stores the text before handing it to the page, so getText and saves see it even before
        // the page reports back.
        this.text = text;
        editor.setText(text);
    }

    @Override
    public void onColorThemeChanged(EditorTheme editorTheme) {
        // Applies the new theme's background and foreground to the editor view, then persists the
        // theme so that later views start from it.
        SyntaxColorTheme colorTheme = editorTheme.createTheme(getActivity());
        editor.setBackgroundColor(colorTheme.background);
        editor.setTextColor(colorTheme.foreground);
        settings.setColorTheme(editorTheme);
    }

    private final class EditorJsBridge implements WebEditor.TextChangeListener {

        @JavascriptInterface
        @Override
        public void onTextChanged() {
            // postDelayed runs the request on the main thread, where loadUrl can be called, 50 ms
            // after the change. Each change posts its own request, so fast typing produces several
            // reports, and each one stores the latest text.
            editor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editor.loadUrl("javascript:window.editable.afterTextChanged(document.getElementById('text').innerText);");
                }
            }, 50);
        }

        @JavascriptInterface
        public void afterTextChanged(String text) {
            EditorFragment2.this.text = text;
            // Refresh the subtitle when the changed flag no longer matches the text.
            boolean updateSubtitle = changed && TextUtils.equals(content, text);
            // Example: `changed` is false and the page now differs from `content`, so the second
            // term sets the flag. If an undo brings the text back to `content` while `changed` is
            // true, the first term fires instead. When the flag already matches, nothing is
            // posted.
            updateSubtitle |= !changed && !TextUtils.equals(content, text);
            if (updateSubtitle) {
                // updateSubtitle touches views, so it is posted to the main thread rather than run
                // on the bridge thread.
                AppContext.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateSubtitle();
                    }
                });
            }
        }

        @JavascriptInterface
        public void printDocument(String documentElement) {
            // Shares the page text with the file name as its title, or with an empty title when no
            // file is set.
            ShareUtils.share(getActivity(), file == null ? "" : file.name, documentElement);
        }
    }
}

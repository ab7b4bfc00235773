/*
 * R.layout ids of the text editor's activity, its fragments, its go-to-line, save-as and text-size
 * dialogs, and the row layout for a file's lines.
 */
package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * Layout ids of the editor screens and dialogs.
 */
public final class LayoutRes {
    public static final int dialogGoToLine = R.layout.dialog_go_to_line;
    public static final int dialogSaveAs = R.layout.dialog_save_as;
    public static final int dialogTextSize = R.layout.dialog_text_size;
    public static final int activityTextEditor = R.layout.activity_text_editor;
    public static final int fragmentFabMenu = R.layout.fragment_fab_menu;
    public static final int fragmentProgress = R.layout.fragment_progress;
    public static final int fragment_editor = R.layout.fragment_editor;
    public static final int fragmentWebEditor = R.layout.fragment_web_editor;
    /**
     * A list row layout, unlike the screen and dialog layouts above.
     */
    public static final int itemFileLine = R.layout.item_file_line;
}

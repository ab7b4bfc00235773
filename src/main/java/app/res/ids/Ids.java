package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * View and menu item ids of the editor screens and dialogs.
 */
public final class Ids {
    public static final int e0 = R.id.editor_input_layout;
    public static final int I = R.id.editor_input;
    public static final int Y = R.id.editor_seek_bar;
    public static final int d0 = R.id.editor_text_size;
    public static final int group_fonts = R.id.group_fonts;
    public static final int action_undo = R.id.action_undo;
    public static final int action_redo = R.id.action_redo;
    public static final int action_search = R.id.action_search;
    public static final int action_save = R.id.action_save;
    public static final int action_save_and_exit = R.id.action_save_and_exit;
    public static final int action_save_as = R.id.action_save_as;
    public static final int action_go_to_line = R.id.action_go_to_line;
    public static final int action_language = R.id.action_language;
    public static final int action_color_theme = R.id.action_color_theme;
    public static final int action_syntax_highlighting = R.id.action_syntax_highlighting;
    public static final int action_wrap_lines = R.id.action_wrap_lines;
    public static final int action_line_numbers = R.id.action_line_numbers;
    public static final int action_text_size = R.id.action_text_size;
    public static final int action_font = R.id.action_font;
    public static final int action_encoding = R.id.action_encoding;
    public static final int action_print = R.id.action_print;
    public static final int action_properties = R.id.action_properties;
    public static final int action_find_next = R.id.action_find_next;
    public static final int action_find_previous = R.id.action_find_previous;
    public static final int action_close_search = R.id.action_close_search;
}

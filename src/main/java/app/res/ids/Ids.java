/*
 * R.id constants for the editor screens: the input view, the menu actions, the search bar actions,
 * the navigation drawer, the floating action menu, the progress view and the two editor widgets.
 * The last block names some of the same ids a second time, so both names refer to the very same
 * menu items.
 */
package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * View and menu item ids of the editor screens and dialogs.
 */
public final class Ids {
    public static final int editor_input_layout = R.id.editor_input_layout;
    public static final int editor_input = R.id.editor_input;
    public static final int editor_seek_bar = R.id.editor_seek_bar;
    public static final int editor_text_size = R.id.editor_text_size;
    /**
     * group_fonts is the id of a menu group, not of a single item.
     */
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
    /**
     * These three are the search bar's actions, separate from action_search, which opens it.
     */
    public static final int action_find_next = R.id.action_find_next;
    public static final int action_find_previous = R.id.action_find_previous;
    public static final int action_close_search = R.id.action_close_search;
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int navigationView = R.id.navigation_view;
    /**
     * Navigation drawer entries; navRecentFilesGroup is the id of the group the recent files go
     * in.
     */
    public static final int navOpenFile = R.id.nav_open_file;
    public static final int navRecentFiles = R.id.nav_recent_files;
    public static final int navRecentFilesGroup = R.id.nav_recent_files_group;
    public static final int navSettings = R.id.nav_settings;
    public static final int snackbar_text = R.id.snackbar_text;
    public static final int coordinatorLayout = R.id.coordinator_layout;
    public static final int animatedSvgView = R.id.animated_svg_view;
    public static final int fabMenu = R.id.fab_menu;
    public static final int fabOverlay = R.id.fab_overlay;
    public static final int fabPrimaryAction = R.id.fab_primary_action;
    public static final int fabSecondaryAction = R.id.fab_secondary_action;
    public static final int progressBar = R.id.progress_bar;
    public static final int progressText = R.id.progress_text;
    public static final int progress = R.id.progress;
    /**
     * code_editor and webEditor are distinct ids, one for each editor widget.
     */
    public static final int code_editor = R.id.code_editor;
    public static final int webEditor = R.id.web_editor;
    // The large-file editor names the items of the same editor menu its own way.
    public static final int actionSave = R.id.action_save;
    /**
     * actionSaveAsRoot is the same id as action_save_and_exit, and actionChooseDirectory is the
     * same id as action_save_as, so a check against either field matches the same menu item.
     */
    public static final int actionSaveAsRoot = R.id.action_save_and_exit;
    public static final int actionChooseDirectory = R.id.action_save_as;
    public static final int actionPrint = R.id.action_print;
    /**
     * fontGroup is group_fonts, likewise a group id rather than an item.
     */
    public static final int fontGroup = R.id.group_fonts;
    public static final int actionTextSize = R.id.action_text_size;
    public static final int actionColorTheme = R.id.action_color_theme;
    public static final int actionEncoding = R.id.action_encoding;
    public static final int actionProperties = R.id.action_properties;
    public static final int actionFindNext = R.id.action_find_next;
    public static final int actionFindPrevious = R.id.action_find_previous;
    public static final int actionCloseSearch = R.id.action_close_search;
}

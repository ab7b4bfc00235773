/*
 * String ids of the editor: the colour theme and language pickers, encoding, the go-to-line and
 * text size dialogs, the unsaved-changes prompt, storage permission, save results, launcher
 * toggling and menu items.
 */
package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * String ids of the editor's dialogs and colour themes.
 */
public final class StringRes2 {
    public static final int defaultTheme = R.string.editor_default_theme;
    public static final int colorTheme = R.string.editor_color_theme;
    public static final int language = R.string.editor_language;
    public static final int language_auto = R.string.editor_language_auto;
    public static final int encoding = R.string.editor_encoding;
    public static final int goToLine = R.string.editor_go_to_line;
    /**
     * The two messages the go-to-line dialog can show.
     */
    public static final int lineTooLarge = R.string.editor_line_too_large;
    public static final int lineInvalid = R.string.editor_line_invalid;
    public static final int textSize = R.string.editor_text_size;
    public static final int unsavedTitle = R.string.editor_unsaved_title;
    public static final int unsavedMessage = R.string.editor_unsaved_message;
    public static final int dontSave = R.string.editor_dont_save;
    public static final int save = R.string.editor_save;
    public static final int overwrite = R.string.editor_overwrite;
    /**
     * This permissionDenied is the storage message, a different resource from
     * StringIds.permissionDenied.
     */
    public static final int permissionDenied = R.string.storage_permission_denied;
    public static final int actionGrant = R.string.grant;
    /**
     * Shares R.string.settings with StringIds.settings, so changing that string changes both.
     */
    public static final int actionSettings = R.string.settings;
    public static final int file_saved = R.string.file_saved;
    public static final int error_saving_file = R.string.error_saving_file;
    public static final int launcherToggled = R.string.launcher_toggled;
    public static final int menuPrint = R.string.share;
    public static final int menuProperties = R.string.editor_properties;
}

/*
 * Gives names to CodeEditText's styleable array and its indexes, so code that reads the editor's
 * XML attributes need not refer to R directly.
 */
package app.editor.common.codeeditor;

import com.valdaza.busybox.installer.R;

/**
 * The styleable attributes of CodeEditText (res/values/attrs_codeeditor.xml).
 */
public final class EditorAttrs {
    /**
     * This array goes to obtainStyledAttributes; the int fields below are indexes into the
     * TypedArray it returns, not attribute ids.
     */
    public static final int[] STYLEABLE = R.styleable.CodeEditText;
    public static final int SHOW_LINE_NUMBERS = R.styleable.CodeEditText_showLineNumbers;
    public static final int WRAP_LINES = R.styleable.CodeEditText_wrapLines;
    public static final int TEXT_SIZE = R.styleable.CodeEditText_editorTextSize;
    public static final int RECORD_EDITS = R.styleable.CodeEditText_recordEdits;
    public static final int SYNTAX_HIGHLIGHT = R.styleable.CodeEditText_syntaxHighlight;
    public static final int EXTENSION = R.styleable.CodeEditText_extension;
    public static final int FONT_FAMILY = R.styleable.CodeEditText_editorFontFamily;
    public static final int COLOR_THEME = R.styleable.CodeEditText_colorTheme;
    public static final int UPDATE_DELAY = R.styleable.CodeEditText_updateDelay;
    public static final int AUTO_INDENT = R.styleable.CodeEditText_autoIndent;
}

/*
 * Gives the WebEditor styleable array and the indexes of its font family and text size attributes.
 */
package shared.editor.app;

import com.valdaza.busybox.installer.R;

/**
 * The layout attributes of the WebEditor.
 */
public final class WebEditorAttrs {
    public static final int[] ATTRS = R.styleable.WebEditor;
    public static final int FONT_FAMILY = R.styleable.WebEditor_webFontFamily;
    public static final int TEXT_SIZE = R.styleable.WebEditor_webTextSize;
}

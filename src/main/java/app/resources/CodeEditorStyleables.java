/*
 * ATTRS is the attribute array to pass to obtainStyledAttributes, and FILL_VIEWPORT is an index
 * into the TypedArray that call returns.
 */
package app.resources;

import com.valdaza.busybox.installer.R;

/**
 * The styleable attributes of CodeEditor (res/values/attrs_codeeditor.xml).
 */
public final class CodeEditorStyleables {
    public static final int[] ATTRS = R.styleable.CodeEditor;
    public static final int FILL_VIEWPORT = R.styleable.CodeEditor_android_fillViewport;
}

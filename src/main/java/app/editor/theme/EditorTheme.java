/*
 * Contract each editor theme meets: a stable id for lookup, a display name, and a context-based
 * SyntaxColorTheme factory.
 */
package app.editor.theme;

import android.content.Context;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public interface EditorTheme {

    public String getId();

    public String getName();

    public SyntaxColorTheme createTheme(final Context context);


}

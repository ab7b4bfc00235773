/*
 * Notepad++ editor theme with a fixed name and id. createTheme loads its colours from a bundled
 * JSON asset through the given context on every call.
 */
package app.editor.theme;

import android.content.Context;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class NotepadPlusPlusTheme implements EditorTheme {
    @Override
    public String getName() {
        return "Notepad++";
    }

    @Override
    public String getId() {
        return "notepad++";
    }

    @Override
    public SyntaxColorTheme createTheme(Context context) {
        return SyntaxColorTheme.fromAssets(context.getAssets(), "syntaxcolorthemes/notepadplusplus.json");
    }
}

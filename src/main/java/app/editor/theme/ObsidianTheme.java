/*
 * Obsidian editor theme with a fixed display name and id. Its SyntaxColorTheme is parsed from a
 * bundled JSON asset each time createTheme runs.
 */
package app.editor.theme;

import android.content.Context;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;

public class ObsidianTheme implements EditorTheme {

    @Override
    public String getName() {
        return "Obsidian";
    }

    @Override
    public String getId() {
        return "obsidian";
    }

    @Override
    public SyntaxColorTheme createTheme(Context context) {
        return SyntaxColorTheme.fromAssets(context.getAssets(), "syntaxcolorthemes/obsidian.json");
    }
}

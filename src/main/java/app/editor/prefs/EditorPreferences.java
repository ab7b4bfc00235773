/*
 * Reads and writes editor settings in a private SharedPreferences file. Each getter supplies its
 * own default when the key is absent, and each setter saves with apply, which updates memory at
 * once and writes to disk in the background.
 */
package app.editor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class EditorPreferences {
    protected final SharedPreferences prefs;

    public EditorPreferences(Context context) {
        prefs = context.getSharedPreferences("bamboo_editor_preferences", Context.MODE_PRIVATE);
    }

    public String getFontFamily() {
        return prefs.getString("font_family", "sans-serif");
    }

    /**
     * Unlike getFontFamily, the fallback is the caller's value instead of sans-serif.
     */
    public String getFontFamilyOrDefault(String defaultValue) {
        return prefs.getString("font_family", defaultValue);
    }

    /**
     * Text size 16 and WebView size 11 are returned until a setter stores another value.
     */
    public int getTextSize() {
        return prefs.getInt("text_size", 16);
    }

    public int getWebViewTextSize() {
        return prefs.getInt("webview_text_size", 11);
    }

    public boolean isSyntaxHighlightEnabled() {
        // Syntax highlighting, line wrap and line numbers all default to on.
        return prefs.getBoolean("syntax_highlight", true);
    }

    public boolean isLineWrapEnabled() {
        return prefs.getBoolean("line_wrap", true);
    }

    public void setFontFamily(String fontFamily) {
        prefs.edit().putString("font_family", fontFamily).apply();
    }

    public void setLineWrapEnabled(boolean wrap) {
        prefs.edit().putBoolean("line_wrap", wrap).apply();
    }

    public void setLineNumbersEnabled(boolean value) {
        prefs.edit().putBoolean("line_numbers", value).apply();
    }

    public void setTextSize(int size) {
        prefs.edit().putInt("text_size", size).apply();
    }

    public void setWebViewTextSize(int size) {
        prefs.edit().putInt("webview_text_size", size).apply();
    }

    public boolean isLineNumbersEnabled() {
        return prefs.getBoolean("line_numbers", true);
    }
}

/*
 * Holds the four built-in themes in a list filled once at class load, in the order default,
 * Notepad++, Obsidian, Vibrant Ink, and resolves a theme by id.
 */
package app.editor.theme;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EditorThemes {

    public final static List<EditorTheme> themes = new ArrayList<>();
    public static EditorTheme defaultTheme = new DefaultTheme();

    public final static EditorTheme notepadPlusPlus = new NotepadPlusPlusTheme();
    public final static EditorTheme obsidian = new ObsidianTheme();
    public final static EditorTheme vibrantInk = new VibrantInkTheme();

    static {
        themes.add(defaultTheme);
        themes.add(notepadPlusPlus);
        themes.add(obsidian);
        themes.add(vibrantInk);
    }

    /**
     * Scans in list order and keeps the first match. TextUtils.equals matches null only to null,
     * and every listed id is non-null, so a null or unknown id returns defaultTheme.
     */
    public static EditorTheme findById(String themeId) {
        EditorTheme result = null;
        for (EditorTheme theme : themes) {
            if (TextUtils.equals(theme.getId(), themeId)) {
                result = theme;
                break;
            }
        }
        return result != null ? result : defaultTheme;
    }
}

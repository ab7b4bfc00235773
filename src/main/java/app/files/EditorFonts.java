/*
 * Lists the editor's font options; each pairs a name to show with the family string given to
 * Typeface.create.
 */
package app.files;

import java.util.Arrays;
import java.util.List;

/**
 * The font families the editor's font menu offers; each is a family name Typeface.create takes.
 */
public final class EditorFonts {

    public static final class FontOption {
        private final String name;
        public final String family;

        FontOption(String name, String family) {
            this.name = name;
            this.family = family;
        }

        public String getName() {
            return name;
        }
    }

    public static List<FontOption> getFonts() {
        // Builds a new fixed-size list on each call: its elements can be read but not added or
        // removed.
        return Arrays.asList(
                new FontOption("Monospace", "monospace"),
                new FontOption("Sans Serif", "sans-serif"),
                new FontOption("Sans Serif Light", "sans-serif-light"),
                new FontOption("Sans Serif Condensed", "sans-serif-condensed"),
                new FontOption("Serif", "serif"));
    }
}

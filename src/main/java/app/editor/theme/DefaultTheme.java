/*
 * Builds the app's default syntax colour theme from the current activity palette. The background,
 * foreground, primary, secondary, accent and tertiary colours become the editor background, text,
 * keyword, class name, assignment and boolean colours. If background and primary are both judged
 * light by ActivityHolder.isLight at 0.85, or both dark by isDark at 0.05, the keyword and
 * assignment colours are replaced by fixed blues so keywords do not blend into the background.
 * Other token types use fixed ARGB colours, and everything goes to SyntaxColorTheme in one
 * positional call.
 */
package app.editor.theme;

import android.content.Context;
import android.util.Log;

import app.core2.AppContext;
import app.res.ids.StringRes2;
import app.theme.ActivityHolder;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

/**
 * EditorThemes returns this theme for any id it cannot match, so it is the fallback for unknown or
 * null ids.
 */
public class DefaultTheme implements EditorTheme {

    private final static String TAG = "DefaultTheme";

    @Override
    public String getName() {
        // Fetched through the application context on every call rather than cached, so it follows
        // the current locale's string resources.
        return AppContext.getApplication().getString(StringRes2.defaultTheme);
    }

    @Override
    public String getId() {
        // Unmatched ids also resolve to this theme, so a lookup with this exact id and one with an
        // unknown id give the same result.
        return "default_app_theme";
    }

    @Override
    public SyntaxColorTheme createTheme(Context context) {
        // mirrored from theme
        int editorBackgroundColor;
        int textColor;
        int keywordColor;
        int classnameColor;
        int assignmentColor;
        int booleanColor;

        final ActivityHolder holder = ActivityHolder.of(context);

        editorBackgroundColor = holder.getBackgroundColor();
        textColor = holder.getForegroundColor();
        keywordColor = holder.getPrimaryColor();
        classnameColor = holder.getSecondaryColor();
        assignmentColor = holder.getAccentColor();
        booleanColor = holder.getTertiaryColor();

        // The light test runs first, so a palette where both are light never reaches the dark
        // test. Only keyword and assignment colours are replaced, but attribute and variable also
        // take assignmentColor, so the fallback recolours three token types besides keywords.
        if (ActivityHolder.isLight(editorBackgroundColor, 0.85D) && ActivityHolder.isLight(keywordColor, 0.85D)) {
            // bad setup
            Log.d(TAG, "background and primary colors are both light");
            keywordColor = 0xFF03A9F4;
            assignmentColor = 0xFF0277BD;
        } else if (ActivityHolder.isDark(editorBackgroundColor, 0.05D) && ActivityHolder.isDark(keywordColor, 0.05D)) {
            // bad setup
            Log.d(TAG, "background and primary colors are both dark");
            keywordColor = 0xFF03A9F4;
            assignmentColor = 0xFF0277BD;
        }

        // Only logs; keywordColor is left as is, so a light primary over a dark background is kept
        // unchanged.
        if (ActivityHolder.isLight(keywordColor, 0.85D)) {
            Log.d(TAG, "primary is light");
        }

        // one attribute per syntax token type
        final ThemeAttribute anotationThemeAttribute = ThemeAttribute.builder("annotation")
                .setForeground(0xFF9E9E9E)
                .setFont("sans-serif-light")
                .build();

        // The assignment, attribute and variable tokens share assignmentColor, so the accent
        // colour or its fallback blue colours all three.
        final ThemeAttribute assignmentThemeAttribute = ThemeAttribute.builder("assignment")
                .setForeground(assignmentColor).build();

        final ThemeAttribute attributeThemeAttribute = ThemeAttribute.builder("attribute")
                .setForeground(assignmentColor).build();

        final ThemeAttribute backtickThemeAttribute = ThemeAttribute.builder("backtick")
                .setForeground(0xFF804040)
                .setBackground(0xFFE1FFF3).build();

        // The only token type driven by the tertiary colour.
        final ThemeAttribute boolThemeAttribute = ThemeAttribute.builder("bool")
                .setForeground(booleanColor).build();

        // The classname and value tokens both take the secondary colour.
        final ThemeAttribute classNameThemeAttribute = ThemeAttribute.builder("classname")
                .setForeground(classnameColor).build();

        final ThemeAttribute commentThemeAttribute = ThemeAttribute.builder("comment")
                .setForeground(0xFF808080).build();

        // The here_delim and here_q tokens use the same two colours with foreground and background
        // swapped, and differ in font.
        final ThemeAttribute hereDelimThemeAttribute = ThemeAttribute.builder("here_delim")
                .setForeground(0xFF0000FF)
                .setBackground(0xFFFF0000)
                .setFont("sans-serif-black")
                .build();

        final ThemeAttribute hereQThemeAttribute = ThemeAttribute.builder("here_q")
                .setForeground(0xFFFF0000)
                .setBackground(0xFF0000FF)
                .setFont("sans-serif-light")
                .build();

        final ThemeAttribute keywordThemeAttribute = ThemeAttribute.builder("keyword")
                .setForeground(keywordColor).build();

        final ThemeAttribute numberThemeAttribute = ThemeAttribute.builder("number")
                .setForeground(0xFFF44336).build();

        final ThemeAttribute operatorThemeAttribute = ThemeAttribute.builder("operator")
                .setForeground(0xFF546E7A)
                .build();

        final ThemeAttribute scalarThemeAttribute = ThemeAttribute.builder("scalar")
                .setForeground(0xFFFF8040)
                .setBackground(0xFFffffd9)
                .build();

        final ThemeAttribute shebangThemeAttribute = ThemeAttribute.builder("shebang")
                .setForeground(0xFF808000)
                .build();

        final ThemeAttribute stringThemeAttribute = ThemeAttribute.builder("string")
                .setForeground(0xFF388E3C).build();

        final ThemeAttribute symbolThemeAttribute = ThemeAttribute.builder("symbol")
                .setForeground(0xFF5D4037).build();

        final ThemeAttribute tagBeginThemeAttribute = ThemeAttribute.builder("tag_begin")
                .setForeground(0xFF1976D2).build();


        final ThemeAttribute tagEndThemeAttribute = ThemeAttribute.builder("tag_end")
                .setForeground(0xFF1976D2).build();


        final ThemeAttribute valueThemeAttribute = ThemeAttribute.builder("value")
                .setForeground(classnameColor).build();

        final ThemeAttribute variableThemeAttribute = ThemeAttribute.builder("variable")
                .setForeground(assignmentColor).build();

        // Arguments are positional and every attribute has the same type, so swapping two would
        // still compile but colour the wrong tokens. After background and text they are listed in
        // alphabetical order of token name.
        return new SyntaxColorTheme(editorBackgroundColor,
                textColor,
                anotationThemeAttribute,
                assignmentThemeAttribute,
                attributeThemeAttribute,
                backtickThemeAttribute,
                boolThemeAttribute,
                classNameThemeAttribute,
                commentThemeAttribute,
                hereDelimThemeAttribute,
                hereQThemeAttribute,
                keywordThemeAttribute,
                numberThemeAttribute,
                operatorThemeAttribute,
                scalarThemeAttribute,
                shebangThemeAttribute,
                stringThemeAttribute,
                symbolThemeAttribute,
                tagBeginThemeAttribute,
                tagEndThemeAttribute,
                valueThemeAttribute,
                variableThemeAttribute);
    }
}

package app.editor.theme;

import android.content.Context;
import android.util.Log;

import app.core2.AppContext;
import app.res.ids.StringRes2;
import app.theme.ActivityHolder;

import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

public class DefaultTheme implements EditorTheme {

    private final static String TAG = "DefaultTheme";

    @Override
    public String getName() {
        // The name is resolved from the application resources on every call, not cached.
        return AppContext.getApplication().getString(StringRes2.defaultTheme);
    }

    @Override
    public String getId() {
        // findById falls back to this theme's instance for any unknown id.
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

        // Colors come from the activity's theme, so this editor theme follows the app theme rather
        // than an asset file.
        final ActivityHolder holder = ActivityHolder.of(context);

        editorBackgroundColor = holder.getBackgroundColor();
        textColor = holder.getForegroundColor();
        keywordColor = holder.getPrimaryColor();
        classnameColor = holder.getSecondaryColor();
        assignmentColor = holder.getAccentColor();
        booleanColor = holder.getTertiaryColor();

        // When background and keyword colors both pass isLight at 0.85, or both pass isDark at
        // 0.05, keywords would blend into the background, so keyword and assignment colors are
        // replaced with fixed values.
        if (ActivityHolder.isLight(editorBackgroundColor, 0.85D) && ActivityHolder.isLight(keywordColor, 0.85D)) {
            // bad setup
            Log.d(TAG, "background and primary colors are both light");
            keywordColor = 0xFF03A9F4;
            // assignmentColor also feeds the attribute and variable tokens, so this override
            // recolors all three token types.
            assignmentColor = 0xFF0277BD;
        } else if (ActivityHolder.isDark(editorBackgroundColor, 0.05D) && ActivityHolder.isDark(keywordColor, 0.05D)) {
            // bad setup
            Log.d(TAG, "background and primary colors are both dark");
            keywordColor = 0xFF03A9F4;
            assignmentColor = 0xFF0277BD;
        }

        // This only logs, and the colors are left unchanged.
        if (ActivityHolder.isLight(keywordColor, 0.85D)) {
            Log.d(TAG, "primary is light");
        }

        // one attribute per syntax token type
        final ThemeAttribute anotationThemeAttribute = ThemeAttribute.b("annotation")
                .d(0xFF9E9E9E)
                .c("sans-serif-light")
                .a();

        final ThemeAttribute assignmentThemeAttribute = ThemeAttribute.b("assignment")
                .d(assignmentColor).a();

        final ThemeAttribute attributeThemeAttribute = ThemeAttribute.b("attribute")
                .d(assignmentColor).a();

        final ThemeAttribute backtickThemeAttribute = ThemeAttribute.b("backtick")
                .d(0xFF804040)
                .b(0xFFE1FFF3).a();

        final ThemeAttribute boolThemeAttribute = ThemeAttribute.b("bool")
                .d(booleanColor).a();

        final ThemeAttribute classNameThemeAttribute = ThemeAttribute.b("classname")
                .d(classnameColor).a();

        final ThemeAttribute commentThemeAttribute = ThemeAttribute.b("comment")
                .d(0xFF808080).a();

        final ThemeAttribute hereDelimThemeAttribute = ThemeAttribute.b("here_delim")
                .d(0xFF0000FF)
                .b(0xFFFF0000)
                .c("sans-serif-black")
                .a();

        final ThemeAttribute hereQThemeAttribute = ThemeAttribute.b("here_q")
                .d(0xFFFF0000)
                .b(0xFF0000FF)
                .c("sans-serif-light")
                .a();

        final ThemeAttribute keywordThemeAttribute = ThemeAttribute.b("keyword")
                .d(keywordColor).a();

        final ThemeAttribute numberThemeAttribute = ThemeAttribute.b("number")
                .d(0xFFF44336).a();

        final ThemeAttribute operatorThemeAttribute = ThemeAttribute.b("operator")
                .d(0xFF546E7A)
                .a();

        final ThemeAttribute scalarThemeAttribute = ThemeAttribute.b("scalar")
                .d(0xFFFF8040)
                .b(0xFFffffd9)
                .a();

        final ThemeAttribute shebangThemeAttribute = ThemeAttribute.b("shebang")
                .d(0xFF808000)
                .a();

        final ThemeAttribute stringThemeAttribute = ThemeAttribute.b("string")
                .d(0xFF388E3C).a();

        final ThemeAttribute symbolThemeAttribute = ThemeAttribute.b("symbol")
                .d(0xFF5D4037).a();

        final ThemeAttribute tagBeginThemeAttribute = ThemeAttribute.b("tag_begin")
                .d(0xFF1976D2).a();


        final ThemeAttribute tagEndThemeAttribute = ThemeAttribute.b("tag_end")
                .d(0xFF1976D2).a();


        // Values reuse the classname color.
        final ThemeAttribute valueThemeAttribute = ThemeAttribute.b("value")
                .d(classnameColor).a();

        final ThemeAttribute variableThemeAttribute = ThemeAttribute.b("variable")
                .d(assignmentColor).a();

        // Attributes are passed by position and all share one type, so a reordered argument still
        // compiles but colors the wrong token.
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

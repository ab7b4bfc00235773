/*
 * Checks the highlighters built for each file extension from a colour theme loaded from an assets
 * JSON file, by looking at which foreground colour lands on chosen tokens. colourOf reports the
 * colour on a token's first character, and assertColour walks pairs of token and theme attribute
 * against it. Further tests cover a highlighter read back from a Parcel, the fallback for an
 * unknown extension, shell here-docs, and Java class names.
 */
package com.jrummyapps.android.codeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.GlobalHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyntaxHighlighterTest {

    /**
     * Every expected colour is read from this same theme object, so the checks do not depend on
     * the theme's actual values.
     */
    private final SyntaxColorTheme theme = SyntaxColorTheme.fromAssets(
            RuntimeEnvironment.getApplication().getAssets(), "syntaxcolorthemes/notepadplusplus.json");

    private static Editable highlight(SyntaxHighlighter highlighter, String text) {
        // Highlights a fresh SpannableStringBuilder, and the returned Editable carries the
        // ForegroundColorSpans that colourOf reads.
        return highlighter.highlight(new SpannableStringBuilder(text));
    }

    /** The colour drawn on top at the first character of token, or null when it has none. */
    public static Integer colourOf(Editable text, String token) {
        // Only the first occurrence of token is examined, so each token must be one whose first
        // match is the one meant; the Java class-name test slices the text for this reason.
        int at = text.toString().indexOf(token);
        assertTrue(token, at >= 0);
        Integer colour = null;
        // getSpans also returns spans that only touch the range edges, so the start and end check
        // keeps just the spans covering position at. When several spans cover it, the last one
        // returned wins.
        for (ForegroundColorSpan span : text.getSpans(at, at + 1, ForegroundColorSpan.class)) {
            if (text.getSpanStart(span) <= at && text.getSpanEnd(span) > at) {
                colour = span.getForegroundColor();
            }
        }
        return colour;
    }

    private void assertColour(String ext, String text, Object... tokensAndAttributes) {
        Editable e = highlight(SyntaxHighlighter.createHighlighter(theme, ext), text);
        // The arguments alternate between a token and an attribute, and a null attribute means the
        // token must carry no colour. For example, the css call expects ': red;' to take the bool
        // attribute's foreground.
        for (int i = 0; i < tokensAndAttributes.length; i += 2) {
            ThemeAttribute attribute = (ThemeAttribute) tokensAndAttributes[i + 1];
            assertEquals(ext + " " + tokensAndAttributes[i], attribute == null ? null : attribute.foreground,
                    colourOf(e, (String) tokensAndAttributes[i]));
        }
    }

    @Test
    public void eachExtensionGetsItsLanguagesColours() {
        assertColour("java", "class Foo {\n  int n = 42; String s = \"txt\"; @Override // note\n}",
                "class", theme.keyword, "42", theme.number, "\"txt\"", theme.string, "String", theme.classAttr,
                "@Override", theme.annotation, "// note", theme.comment);
        assertColour("sh", "#!/bin/sh\necho \"hi\" $HOME ${PATH} 7 # done\n",
                "#!/bin/sh", theme.shebang, "echo", theme.keyword, "\"hi\"", theme.string,
                "$HOME", theme.scalar, "${PATH}", theme.variable, "7", theme.number, "# done", theme.comment);
        // A quoted key and a quoted value are both checked because the key takes the attribute
        // colour while the value takes the string colour.
        assertColour("json", "{\"name\": \"value\", \"on\": true, \"n\": 12}",
                "\"name\"", theme.attribute, "\"value\"", theme.string, "true", theme.bool, "12", theme.number);
        assertColour("html", "<a href=\"x.html\">&amp;</a>\n<!-- note -->",
                "<a", theme.tagBegin, "href", theme.attribute, "\"x.html\"", theme.value,
                "&amp;", theme.number, "<!-- note -->", theme.comment);
        assertColour("css", "p.title {\n  color: red;\n}\n/* note */",
                "p.title", theme.tagBegin, "color", theme.attribute, ": red;", theme.bool, "/* note */", theme.comment);
        assertColour("properties", "ro.build.id=abc\n# note\n",
                "ro.build.id", theme.variable, "# note", theme.comment);
        assertColour("py", "def f():\n    return None  # note\n",
                "def", theme.keyword, "None", theme.bool, "# note", theme.comment);
    }

    @Test
    public void aHighlighterReadBackFromAParcelStillHighlights() {
        Parcel parcel = Parcel.obtain();
        // The highlighter is written with flags 0, the position is rewound, and it is read back
        // with the class's loader. The colour check then shows the restored object still
        // highlights with the theme.
        parcel.writeParcelable(SyntaxHighlighter.createHighlighter(theme, "properties"), 0);
        parcel.setDataPosition(0);
        SyntaxHighlighter restored = parcel.readParcelable(SyntaxHighlighter.class.getClassLoader());
        assertEquals(theme.variable.foreground, colourOf(highlight(restored, "ro.build.id=abc\n"), "ro.build.id"));
    }

    @Test
    public void anUnknownExtensionGetsTheGenericPatterns() {
        SyntaxHighlighter highlighter = SyntaxHighlighter.createHighlighter(theme, "xyz");
        // An extension with no language of its own falls back to GlobalHighlighter.
        assertTrue(highlighter instanceof GlobalHighlighter);
        Editable e = highlight(highlighter, "if x == 'a' then null 0x1F /* \"no\" 3 */");
        // The generic patterns leave words such as 'if' uncoloured.
        assertNull(colourOf(e, "if"));
        assertEquals(theme.string.foreground, colourOf(e, "'a'"));
        assertEquals(theme.bool.foreground, colourOf(e, "null"));
        assertEquals(theme.number.foreground, colourOf(e, "0x1F"));
        // comments run last and replace what the other passes coloured inside them
        assertEquals(theme.comment.foreground, colourOf(e, "\"no\""));
        assertEquals(theme.comment.foreground, colourOf(e, "3 */"));
    }

    @Test
    public void shellHereDocBodyTakesTheHereDocColourUpToItsLabel() {
        // The body runs from the line after '<<EOF' up to the line that holds only the label.
        // Because of that, the 'echo' on the following line is a keyword again.
        Editable e = highlight(SyntaxHighlighter.createHighlighter(theme, "sh"),
                "cat <<EOF\necho inside 12\nEOF\necho after\n");
        assertEquals(theme.hereDelim.foreground, colourOf(e, "<<EOF"));
        assertEquals(theme.hereQuote.foreground, colourOf(e, "echo inside"));
        assertEquals(theme.hereQuote.foreground, colourOf(e, "12"));
        assertEquals(theme.keyword.foreground, colourOf(e, "echo after"));
    }

    @Test
    public void javaColoursImportedAndDeclaredClassNamesOutsideTheImports() {
        Editable e = highlight(SyntaxHighlighter.createHighlighter(theme, "java"),
                "import com.example.Widget;\nclass Foo {\n  Widget w; Foo f; Bar b;\n}");
        int use = e.toString().indexOf("Widget w");
        // Cutting off the import line makes colourOf find the later uses of Widget, since indexOf
        // would otherwise stop at the import. The subsequence keeps its spans.
        Editable uses = (Editable) e.subSequence(use, e.length());
        assertNull(colourOf(e, "Widget;"));
        assertEquals(theme.classAttr.foreground, colourOf(uses, "Widget"));
        assertEquals(theme.classAttr.foreground, colourOf(uses, "Foo"));
        // Bar is neither imported nor declared in the text, so it stays uncoloured.
        assertNull(colourOf(uses, "Bar"));
    }
}

/*
 * Highlights shell script text by running a fixed sequence of regex highlighters over an Editable
 * after the base SyntaxHighlighter pass. initialize builds each one from a theme attribute and a
 * ShellRules pattern, and highlight runs them so that later ones are laid over earlier ones.
 * Strings, comments, backticks, the shebang and here-docs clear existing spans of their kind when
 * SDK_AT_LEAST_M is true. Here-docs go through a small parser that finds the closing label and
 * splits the range into the opening marker and the quoted body.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.rules.ShellRules;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.SyntaxColorTheme;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellHighlighter extends SyntaxHighlighter<ShellRules> {

    /**
     * Rebuilds a highlighter through the protected constructor, which hands the parcel on to
     * SyntaxHighlighter.
     */
    public static final Parcelable.Creator<ShellHighlighter> CREATOR = new Parcelable.Creator<ShellHighlighter>() {
        @Override
        public ShellHighlighter createFromParcel(Parcel source) {
            return new ShellHighlighter(source);
        }

        @Override
        public ShellHighlighter[] newArray(int size) {
            return new ShellHighlighter[size];
        }
    };

    /**
     * All of these are null until initialize runs, and highlight calls every one of them without a
     * check.
     */
    private PatternHighlighter backtickHighlighter;
    private PatternHighlighter commentHighlighter;
    private HereDocHighlighter hereDocHighlighter;
    private PatternHighlighter keywordHighlighter;
    private PatternHighlighter numberHighlighter;
    private PatternHighlighter operatorHighlighter;
    private PatternHighlighter scalarHighlighter;
    private ShebangHighlighter shebangHighlighter;
    private PatternHighlighter stringHighlighter;
    private PatternHighlighter variableHighlighter;

    protected ShellHighlighter(Parcel in) {
        super(in);
    }

    public ShellHighlighter(@NonNull SyntaxColorTheme theme, @Nullable String name) {
        super(theme, new ShellRules(), name);
    }

    /**
     * Order matters: operators, numbers, keywords and variables never clear spans, so strings and
     * comments, run after them, can replace their colors inside quotes and comments. Backtick,
     * shebang and here-doc spans come last and override everything before them.
     */
    @Override
    public Editable highlight(Editable text) {
        super.highlight(text);

        operatorHighlighter.highlight(text);
        numberHighlighter.highlight(text);
        keywordHighlighter.highlight(text);
        scalarHighlighter.highlight(text);
        variableHighlighter.highlight(text);

        stringHighlighter.highlight(text);
        commentHighlighter.highlight(text);

        backtickHighlighter.highlight(text);
        shebangHighlighter.highlight(text);
        hereDocHighlighter.highlight(text);

        return text;
    }

    /**
     * hereQ gets no pattern because HereDocHighlighter only calls its applySpans with ranges it
     * computes. The here-doc search itself is driven by the hereDelim pattern.
     */
    @Override
    protected void initialize(SyntaxColorTheme theme, ShellRules rules) {
        super.initialize(theme, rules);

        PatternHighlighter hereDelim = new PatternHighlighter(theme.hereDelim, rules.getHereDoc())
                .setClearExisting(SDK_AT_LEAST_M);
        PatternHighlighter hereQ = new PatternHighlighter(theme.hereQuote)
                .setClearExisting(SDK_AT_LEAST_M);
        backtickHighlighter = new PatternHighlighter(theme.backtick, rules.getSubshell())
                .setClearExisting(SDK_AT_LEAST_M);
        commentHighlighter = new PatternHighlighter(theme.comment, rules.getComments())
                .setClearExisting(SDK_AT_LEAST_M);
        hereDocHighlighter = new HereDocHighlighter(hereDelim, hereQ);
        keywordHighlighter = new PatternHighlighter(theme.keyword, rules.getKeywords());
        numberHighlighter = new PatternHighlighter(theme.number, rules.getNumbers());
        operatorHighlighter = new PatternHighlighter(theme.operator, rules.getOperators());
        scalarHighlighter = new PatternHighlighter(theme.scalar, rules.getVariable());
        shebangHighlighter = new ShebangHighlighter(theme.shebang, rules.getShebang());
        stringHighlighter = new PatternHighlighter(theme.string, rules.getStrings())
                .setClearExisting(SDK_AT_LEAST_M);
        variableHighlighter = new PatternHighlighter(theme.variable, rules.getBracedVariables());
    }

    /**
     * Colors here-documents in two parts: startHighlighter, built from hereDelim, colors the
     * opening marker up to the end of the label. endHighlighter, built from hereQuote, colors the
     * text from the end of the first line through the closing label.
     */
    private static class HereDocHighlighter {

        private final PatternHighlighter startHighlighter;
        private final PatternHighlighter endHighlighter;

        HereDocHighlighter(PatternHighlighter startHighlighter, PatternHighlighter endHighlighter) {
            this.startHighlighter = startHighlighter;
            this.endHighlighter = endHighlighter;
        }

        /**
         * The tag is the first line of the match without its first two characters. In it,
         * whitespace before the label and other characters are skipped, letters build the label,
         * digits count only after a letter, and the first whitespace after the label ends it. For
         * the match "<<EOF cat\nx\nEOF" at 0, the tag is "EOF cat" and the label is EOF.
         * labelStart stops just past the label at 5, and labelEnd reaches the end of the first
         * line at 9. A first line shorter than two characters throws from substring.
         */
        private HereDocRange parseHereDoc(String input, int location, int markerEnd) throws IndexOutOfBoundsException {
            String body = input.substring(location, markerEnd);

            String tag = body.split("\r?\n")[0].substring(2);

            StringBuilder buf = new StringBuilder();
            char[] chars = tag.toCharArray();

            boolean done = false;
            boolean first = true;

            int labelStart = location + 2; // the tag starts after the first two characters of the match
            int labelEnd = labelStart;

            for (char ch : chars) {
                if (Character.isWhitespace(ch)) {
                    if (!first) {
                        done = true;
                    }
                } else if (Character.isLetter(ch) && !done) {
                    buf.append(ch);
                    first = false;
                } else if (Character.isDigit(ch) && !first && !done) {
                    buf.append(ch);
                }
                if (!done) {
                    labelStart++;
                }
                labelEnd++;
            }

            String label = buf.toString();

            String next = body.toString();

            // Only the text of this match is searched, so the closing label must lie inside the
            // hereDoc pattern's match; otherwise null is returned. In the example, "\nEOF" is
            // found at 11.
            int endPos = next.indexOf("\n" + label);

            if (endPos == -1) {
                return null;
            }

            // With endPos 11, the end below is 0 + 11 + 7 + 1 - (9 - 5) = 15, the end of the
            // closing EOF.
            int start = location;

            // end of the closing label, leaving out the characters of the first line after the label
            int end = start + endPos + tag.length() + 1 - (labelEnd - labelStart);

            return new HereDocRange(start, labelStart, labelEnd, end);
        }

        /**
         * index is the offset of input within source, so ranges found in the shortened string are
         * shifted back to source positions. After each here-doc the text is cut at its end and the
         * matcher is rebuilt, so the next search starts past the closing label and here-docs never
         * overlap. A here-doc with no closing label, or any exception while parsing, stops the
         * scan, and later here-docs are left uncolored.
         */
        public void highlight(Editable source) {
            int index = 0;

            String input = source.toString();
            Matcher m = startHighlighter.pattern.matcher(input);

            while (m.find()) {
                try {
                    HereDocRange result = parseHereDoc(input, m.start(), m.end());

                    if (result != null) {
                        startHighlighter.applySpans(source, index + result.start, index + result.labelStart);
                        endHighlighter.applySpans(source, index + result.labelEnd, index + result.end);

                        input = input.substring(result.end);
                        index += result.end;
                        m = startHighlighter.pattern.matcher(input);
                    }

                    if (result == null) {
                        break;
                    }
                } catch (Exception e) {
                    // invalid here doc syntax
                    break;
                }
            }
        }

        /**
         * Offsets within the string the match was found in: the match start, the end of the
         * opening label, the end of the first line, and the end of the closing label.
         */
        private static class HereDocRange {

            private final int start;
            private final int labelStart;
            private final int labelEnd;
            private final int end;

            private HereDocRange(int start, int labelStart, int abelEnd, int end) {
                this.start = start;
                this.labelStart = labelStart;
                this.labelEnd = abelEnd;
                this.end = end;
            }
        }
    }

    /**
     * Colors only the first match of its pattern. The pattern must be non-null here, since this
     * override does not check it.
     */
    private static class ShebangHighlighter extends PatternHighlighter {

        public ShebangHighlighter(ThemeAttribute attribute, Pattern pattern) {
            super(attribute, pattern);
            setClearExisting(SDK_AT_LEAST_M);
        }

        @Override
        public void highlight(Editable source) {
            Matcher m = pattern.matcher(source);
            if (m.find()) {
                applySpans(source, m.start(), m.end());
            }
        }
    }
}

/*
 * Colors each match of an optional regex in an Editable with the foreground, background and font
 * of one ThemeAttribute. highlight finds the matches and passes each range to applySpans, which
 * other code can also call directly with ranges it works out itself. When clearExisting is on,
 * spans of the same kind already in the range are cleared first, so this highlighter's style takes
 * over there.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

import com.jrummyapps.android.codeeditor.syntaxhighlight.SyntaxHighlighter;
import com.jrummyapps.android.codeeditor.syntaxhighlight.themes.ThemeAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternHighlighter {

    public final Pattern pattern;
    public final ThemeAttribute attribute;
    /**
     * False by default, so spans from earlier highlighters stay under the new ones unless
     * setClearExisting(true) is called.
     */
    private boolean clearExisting;

    public PatternHighlighter(@NonNull ThemeAttribute attribute) {
        this(attribute, null);
    }

    /**
     * With a null pattern, highlight does nothing and applySpans is the only way this instance
     * colors text.
     */
    public PatternHighlighter(@NonNull ThemeAttribute attribute, Pattern pattern) {
        this.pattern = pattern;
        this.attribute = attribute;
    }

    /**
     * Runs the highlighter
     *
     * @param editable The input text {@link CharSequence} to highlight.
     */
    public void highlight(Editable editable) {
        if (pattern != null) {
            Matcher m = pattern.matcher(editable);
            while (m.find()) {
                applySpans(editable, m.start(), m.end());
            }
        }
    }

    /**
     * Apply the spans for this highlighter
     *
     * @param editable The input text {@link CharSequence}.
     * @param start    The start of the span range.
     * @param end      The end of the span range.
     */
    public void applySpans(Editable editable, int start, int end) {
        // Zero-length matches, such as those from a pattern that can match nothing, get no span.
        if (start == end) {
            return;
        }

        if (attribute.foreground != null) {
            if (clearExisting) {
                SyntaxHighlighter.removeSpansInRange(editable, start, end, ForegroundColorSpan.class);
            }
            // Exclusive at both ends, so text typed just before or just after the range does not
            // take this color.
            editable.setSpan(new ForegroundColorSpan(attribute.foreground), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (attribute.background != null) {
            if (clearExisting) {
                SyntaxHighlighter.removeSpansInRange(editable, start, end, BackgroundColorSpan.class);
            }
            editable.setSpan(new BackgroundColorSpan(attribute.background), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (attribute.font != null) {
            if (clearExisting) {
                SyntaxHighlighter.removeSpansInRange(editable, start, end, TypefaceSpan.class);
            }
            // Exclusive-inclusive, so unlike the color spans, text typed right at the end of the
            // range picks up the font.
            editable.setSpan(new TypefaceSpan(attribute.font), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public PatternHighlighter setClearExisting(boolean enable) {
        clearExisting = enable;
        return this;
    }
}

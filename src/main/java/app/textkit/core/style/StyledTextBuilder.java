/*
 * Accumulates text in one SpannableStringBuilder and adds spans as it goes. beginSpan marks where
 * the next small section starts, and endSpan closes it at the current end.
 */
package app.textkit.core.style;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * Builds a subtitle: text between beginSpan and endSpan is small, as in "&lt;small&gt;", and
 * appendColored text takes its colour.
 */
public class StyledTextBuilder {

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    /**
     * Only one start is kept, so sections can't nest, and endSpan without beginSpan shrinks
     * everything from index 0.
     */
    private int spanStart;

    public StyledTextBuilder beginSpan() {
        spanStart = text.length();
        return this;
    }

    public StyledTextBuilder append(CharSequence s) {
        text.append(s);
        return this;
    }

    public StyledTextBuilder appendColored(int color, CharSequence s) {
        int start = text.length();
        text.append(s);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public StyledTextBuilder endSpan() {
        // For example, append("Size "), beginSpan(), append("4 KB"), endSpan() covers chars 5 to
        // 9. Exclusive edges keep later appends at full size.
        text.setSpan(new RelativeSizeSpan(0.8f), spanStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Returns the live builder, not a copy, so later calls still change it.
        return text;
    }
}

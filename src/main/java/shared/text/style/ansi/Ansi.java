/*
 * Collects text through append, turning ANSI colour codes into ForegroundColorSpans, and build
 * returns a copy. The running colour is kept between calls in colorStart and color. A colour
 * opened in one append therefore carries through later ones until the next code or build.
 */
package shared.text.style.ansi;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds styled text from text with ANSI colour codes: ESC[30m to ESC[37m (ESC[1;3Xm bright)
 * colour what follows, ESC[0m ends the colour, and the codes themselves are dropped.
 */
public class Ansi {

    /**
     * Group 1 is an optional single digit before a semicolon and group 2 the code digits;
     * ESC[1;31m gives "1" and "31".
     */
    private static final Pattern CODE = Pattern.compile("\u001B\\[(?:(\\d);)?(\\d*)m");
    private static final int[] COLORS = {Color.BLACK, 0xFF800000, 0xFF008000, 0xFF808000, 0xFF000080, 0xFF800080, 0xFF008080, 0xFFC0C0C0};
    private static final int[] BRIGHT = {Color.GRAY, Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.WHITE};

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private int colorStart = -1;
    private int color;

    public Ansi append(String string) {
        Matcher matcher = CODE.matcher(string);
        int last = 0;
        while (matcher.find()) {
            text.append(string, last, matcher.start());
            last = matcher.end();
            endColor();
            String code = matcher.group(2);
            // Every code first ends the running colour, and only 30 to 37 open a new one, so
            // ESC[0m, ESC[m or ESC[38m just end it.
            if (code.length() == 2 && code.charAt(0) == '3' && code.charAt(1) <= '7') {
                // The second digit indexes the table: ESC[1;31m picks BRIGHT[1], Color.RED, and
                // ESC[31m picks COLORS[1].
                color = ("1".equals(matcher.group(1)) ? BRIGHT : COLORS)[code.charAt(1) - '0'];
                colorStart = text.length();
            }
        }
        text.append(string, last, string.length());
        return this;
    }

    private void endColor() {
        // A colour with no text after it adds no empty span.
        if (colorStart != -1 && colorStart < text.length()) {
            text.setSpan(new ForegroundColorSpan(color), colorStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        colorStart = -1;
    }

    public CharSequence build() {
        endColor();
        // The copy keeps later appends out of the returned text; since endColor has run, text
        // appended afterwards starts uncoloured.
        return new SpannableStringBuilder(text);
    }
}

/*
 * Static helpers that derive new packed ARGB colour ints from existing ones: they replace alpha,
 * mix two colours linearly, scale channels down, invert RGB, test luminance against a threshold
 * and hand the RGB part to a formatter. The methods keep no state and do not call each other, so
 * they can be used in any order.
 */
package app.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.core.graphics.ColorUtils;

public class ColorUtils2 extends Color {

    @ColorInt
    public static int withAlpha(@ColorInt int color, @FloatRange(from = 0.0f, to = 1.0f) float alpha) {
        // Alpha in 0..1 maps to 0..255 by truncation, so 0.5 gives 127, not 128. Values outside
        // the range are not clamped before the shift.
        int safeAlpha = (int) (alpha * 255.0f);
        // The mask clears the old alpha byte and keeps RGB, then the new alpha is OR-ed into the
        // top 8 bits.
        return (16777215 & color) | (safeAlpha << 24);
    }

    @ColorInt
    public static int blend(@FloatRange(from = 0.0, to = 1.0) float ratio, @ColorInt int startColor, @ColorInt int endColor) {
        // A ratio of 0 yields startColor and 1 yields endColor. For example, 0.25 between a red of
        // 200 and a red of 0 gives 200 * 0.75 = 150. Input alpha is ignored, because Color.rgb
        // always builds an opaque colour.
        final float inverseRatio = 1f - ratio;
        int r = (int) Math.abs((Color.red(endColor) * ratio) + (Color.red(startColor) * inverseRatio));
        int g = (int) Math.abs((Color.green(endColor) * ratio) + (Color.green(startColor) * inverseRatio));
        int b = (int) Math.abs((Color.blue(endColor) * ratio) + (Color.blue(startColor) * inverseRatio));
        return Color.rgb(r, g, b);
    }

    @ColorInt
    public static int darken(@ColorInt int color, @FloatRange(from = 0.0, to = 1.0) float fraction) {
        // Each RGB channel is multiplied by fraction, so fraction is the share kept, not the share
        // removed: 0.8 turns 200 into 160. Alpha is copied unchanged.
        return Color.argb(Color.alpha(color),
            Math.max((int) (Color.red(color) * fraction), 0),
            Math.max((int) (Color.green(color) * fraction), 0),
            Math.max((int) (Color.blue(color) * fraction), 0));
    }

    @ColorInt
    public static int invert(@ColorInt int color) {
        // ~color flips every bit, alpha included. OR-ing with BLACK (0xFF000000) sets alpha back
        // to fully opaque, so only RGB ends up inverted.
        return Color.BLACK | ~color;
    }

    public static boolean isDark(@ColorInt int colorInt, @FloatRange(from = 0.0, to = 1.0) double threshold) {
        // The androidx luminance is in 0..1, and a value exactly equal to the threshold still
        // counts as dark.
        return ColorUtils.calculateLuminance(colorInt) <= threshold;
    }

    public static String toHex(@ColorInt int color) {
        // Alpha is masked away first, so only the 24 RGB bits reach the formatter.
        return String.format("", color & 0x00FFFFFF);
    }

}

/*
 * Two-way string conversion in which either direction may take or return null.
 */
package app.text;

import androidx.annotation.Nullable;

public interface TextTransform {

    @Nullable
    String encode(@Nullable String text);

    @Nullable
    String decode(@Nullable String text);
}

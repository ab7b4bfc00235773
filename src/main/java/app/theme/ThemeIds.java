/*
 * Holds one fixed int constant identifying a theme.
 */
package app.theme;

public final class ThemeIds {
    public static final int themeId = 0x7f100008;
}

/*
 * Boolean resource ids, one each for the light, dark and black themes, whose resource values
 * decide whether that theme is shown.
 */
package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * Which default themes RadiantThemesActivity lists.
 */
public final class ThemeFlags {
    public static final int lightThemeEnabled = R.bool.radiant_light_theme_enabled;
    public static final int darkThemeEnabled = R.bool.radiant_dark_theme_enabled;
    public static final int blackThemeEnabled = R.bool.radiant_black_theme_enabled;
}

/*
 * Colour resource ids: six theme colours that ResourcesWrapper replaces, then light and dark
 * header, text and icon colours, mode colours, about and support tints and backgrounds, and two
 * more divider colours.
 */
package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * Colour ids: ActivityHolder's defaults and the settings tabs.
 */
public final class ColorIds {
    /**
     * These six are the ids ResourcesWrapper.getColor answers from ActivityHolder; every other id
     * here resolves to its resource value.
     */
    public static final int primary = R.color.radiant_primary;
    public static final int primaryDark = R.color.radiant_primary_dark;
    public static final int accent = R.color.radiant_accent;
    public static final int background = R.color.radiant_background;
    public static final int ripple = R.color.radiant_ripple;
    public static final int divider = R.color.radiant_divider;
    public static final int lightHeader = R.color.radiant_light_header;
    public static final int lightText = R.color.radiant_light_text;
    public static final int lightIcon = R.color.radiant_light_icon;
    public static final int darkHeader = R.color.radiant_dark_header;
    public static final int darkText = R.color.radiant_dark_text;
    public static final int darkIcon = R.color.radiant_dark_icon;
    public static final int lightModeColor = R.color.radiant_light_mode;
    public static final int darkModeColor = R.color.radiant_dark_mode;
    public static final int aboutTint = R.color.about_tint;
    public static final int aboutBackground = R.color.about_background;
    public static final int supportTint = R.color.support_tint;
    public static final int supportBackground = R.color.support_background;
    /**
     * DIVIDER is settings_divider, a different resource from divider above, which ResourcesWrapper
     * replaces.
     */
    public static final int DIVIDER = R.color.settings_divider;
    public static final int DIVIDER_SUPPORT = R.color.support_divider;
}

/*
 * Holds AppCompat colour resource ids: the checkable-button and switch-track tint lists, and the
 * dark and light ripple and floating menu backgrounds. These are ids to resolve through Resources,
 * not ARGB values.
 */
package app.theme;

/**
 * AppCompat's colours that the themed inflater's tinters start from.
 */
public final class ThemeAttrs {
    public static final int buttonTint = androidx.appcompat.R.color.abc_tint_btn_checkable;
    public static final int switchTrackTint = androidx.appcompat.R.color.abc_tint_switch_track;
    public static final int rippleDark = androidx.appcompat.R.color.ripple_material_dark;
    public static final int rippleLight = androidx.appcompat.R.color.ripple_material_light;
    public static final int menuBackgroundDark = androidx.appcompat.R.color.background_floating_material_dark;
    public static final int menuBackgroundLight = androidx.appcompat.R.color.background_floating_material_light;
}

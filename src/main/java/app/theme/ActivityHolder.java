/*
 * Keeps theme colours in the "radiant_theme" preferences, with colour resources from the Resources
 * given to init as fallbacks. Getters read the preferences on every call, so a change applied
 * through Builder shows up at once. Several values are derived rather than stored, as blends or
 * scalings of primary, accent and background, and the stored mode picks between light and dark ids
 * and colours. The tint methods swap the default primary, primary dark and accent for the current
 * ones. init must run first, since create and defaults read its statics.
 */
package app.theme;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Menu;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import app.reflect.Reflect;
import app.res.ids.ColorIds;

import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.valdaza.busybox.installer.R;

/**
 * The app's theme: its colours, kept in preferences with the colour resources as defaults, the
 * theme ids of its activities and the tints that follow the colours.
 */
public class ActivityHolder {

    public enum Mode { LIGHT, DARK }

    private static Application application;
    private static Resources resources;
    /**
     * The application-wide holder, shared by every context that isn't a themed activity.
     */
    private static ActivityHolder current;

    private final SharedPreferences prefs;

    private ActivityHolder(Context context) {
        prefs = context.getSharedPreferences("radiant_theme", Context.MODE_PRIVATE);
    }

    /**
     * Called by the application with its own (unwrapped) resources, which hold the defaults.
     */
    public static void init(Application app, Resources res) {
        application = app;
        resources = res;
        current = new ActivityHolder(app);
    }

    public static ActivityHolder getCurrent() {
        return current;
    }

    /** The resources with the default colours and themes. */
    public static Resources getResources() {
        return resources;
    }

    public static ActivityHolder create() {
        // A separate object over the same preferences file, so edits made through it reach every
        // holder.
        return new ActivityHolder(application);
    }

    /** The holder of a themed activity, else the application's. */
    public static ActivityHolder of(Context context) {
        // A RadiantAppCompatActivity supplies its own holder; any other context, including null,
        // gets the shared one.
        if (context instanceof RadiantAppCompatActivity) {
            return ((RadiantAppCompatActivity) context).getActivityHolder();
        }
        return current;
    }

    // colour tests and helpers

    public static boolean isDark(@ColorInt int color, double threshold) {
        // calculateLuminance runs from 0 for black to 1 for white, so a threshold of 0.5 treats
        // mid grey and darker as dark.
        return ColorUtils.calculateLuminance(color) <= threshold;
    }

    public static boolean isDark(@ColorInt int color) {
        return isDark(color, 0.5);
    }

    public static boolean isLight(@ColorInt int color, double threshold) {
        return ColorUtils.calculateLuminance(color) >= threshold;
    }

    /** Whether white (text, icons) stands out on the colour. */
    public static boolean hasContrast(@ColorInt int color, double threshold) {
        // The same test as isDark but strict, so a colour exactly at the threshold has no
        // contrast.
        return ColorUtils.calculateLuminance(color) < threshold;
    }

    public static boolean isTranslucent(@ColorInt int color) {
        return Color.alpha(color) < 255;
    }

    /** Scales the red, green and blue of the colour by the factor. */
    @ColorInt
    public static int adjust(@ColorInt int color, float factor) {
        // Each channel is rounded and capped at 255, and alpha is kept. For example,
        // rgb(200,100,50) times 0.85 gives rgb(170,85,43).
        return Color.argb(Color.alpha(color), Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)), Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        // Keeps rgb and replaces alpha with the rounded product; for example, alpha 255 times 0.4
        // gives 102.
        return (color & 0x00FFFFFF) | (Math.round(Color.alpha(color) * factor) << 24);
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    /** Sets the primary colour and the primary dark colour made from it. */
    public static void setPrimaryColor(ActivityHolder holder, @ColorInt int color) {
        // The dark shade is the colour at 85% brightness, stored in the same apply.
        holder.edit().primaryColor(color).primaryDarkColor(adjust(color, 0.85f)).apply();
    }

    /** Sets the accent colour and the ripple colour made from it. */
    public static void setAccentColor(ActivityHolder holder, @ColorInt int color) {
        // The ripple is the accent at 40% of its alpha, for example 102 for an opaque accent.
        holder.edit().accentColor(color).rippleColor(adjustAlpha(color, 0.4f)).apply();
    }

    /** Sets the background colour; a dark background switches to dark mode. */
    public static void setBackgroundColor(ActivityHolder holder, @ColorInt int color) {
        // With a .75 threshold even light greys below 75% luminance count as dark and get a white
        // foreground. Lighter backgrounds get a translucent black.
        boolean dark = isDark(color, .75);
        holder.edit().backgroundColor(color).mode(dark ? Mode.DARK : Mode.LIGHT)
                .foregroundColor(dark ? Color.WHITE : 0xde000000).apply();
    }

    private int color(String key, int defaultId) {
        // The stored value comes first; without one, the default colour resource is read on every
        // call.
        return prefs.getInt(key, defaults().getColor(defaultId));
    }

    private Resources defaults() {
        // Falls back to the application's resources when init stored none.
        return resources != null ? resources : application.getResources();
    }

    // colours

    public int getPrimaryColor() {
        return color("primary", ColorIds.primary);
    }

    public int getPrimaryDarkColor() {
        return color("primary_dark", ColorIds.primaryDark);
    }

    public int getAccentColor() {
        return color("accent", ColorIds.accent);
    }

    public int getBackgroundColor() {
        return color("background", ColorIds.background);
    }

    public int getRippleColor() {
        return color("ripple", ColorIds.ripple);
    }

    public int getDividerColor() {
        return color("divider", ColorIds.divider);
    }

    public int getDefaultColor() {
        // Always the resource default, ignoring any stored primary.
        return defaults().getColor(ColorIds.primary);
    }

    public Mode getMode() {
        // LIGHT until a mode has been stored.
        return Mode.valueOf(prefs.getString("mode", Mode.LIGHT.name()));
    }

    public boolean isDark() {
        return getMode() == Mode.DARK;
    }

    public int getHeaderColor() {
        return isDark() ? color("dark_header", ColorIds.darkHeader) : color("light_header", ColorIds.lightHeader);
    }

    public int getTextColor() {
        return isDark() ? color("dark_text", ColorIds.darkText) : color("light_text", ColorIds.lightText);
    }

    public int getIconColor() {
        return isDark() ? color("dark_icon", ColorIds.darkIcon) : color("light_icon", ColorIds.lightIcon);
    }

    /** The mode's colour for secondary buttons. */
    public int getNeutralColor() {
        // One stored key serves both modes; only the default changes with the mode.
        return color("mode_color", isDark() ? ColorIds.darkModeColor : ColorIds.lightModeColor);
    }

    public int getForegroundColor() {
        // Without a stored value it follows the same .75 luminance rule that setBackgroundColor
        // uses.
        return prefs.getInt("foreground", isDark(getBackgroundColor(), .75) ? Color.WHITE : 0xde000000);
    }

    public int getSecondaryColor() {
        // A halfway blend of primary and accent.
        return ColorUtils.blendARGB(getPrimaryColor(), getAccentColor(), 0.5f);
    }

    public int getTertiaryColor() {
        // The accent at 70% brightness.
        return adjust(getAccentColor(), 0.7f);
    }

    public int getCardBackgroundColor() {
        // Lifts the background toward white, by 8% in dark mode and by 60% in light mode.
        return ColorUtils.blendARGB(getBackgroundColor(), Color.WHITE, isDark() ? 0.08f : 0.6f);
    }

    /** Edge glow colour of scrolling groups. */
    public int getViewGroupColor() {
        return getPrimaryColor();
    }

    public boolean isLightActionBar() {
        // True for a primary colour with luminance of .75 or more, and tint(Menu) then uses dark
        // icons.
        return isLight(getPrimaryColor(), .75);
    }

    public boolean isTintEnabled() {
        // Tints are on from API 21 (Lollipop) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isColorNavigationBar() {
        return prefs.getBoolean("color_navigation_bar", false);
    }

    /** Grows by one on each change, so an activity can tell that its colours are old. */
    public int getVersion() {
        return prefs.getInt("version", 0);
    }

    // theme ids

    public int getThemeResId() {
        return isDark() ? R.style.Radiant_Dark : R.style.Radiant_Light;
    }

    public int getTabThemeResId() {
        return isDark() ? R.style.Radiant_Dark_Tabs : R.style.Radiant_Light_Tabs;
    }

    public int getDrawerThemeResId() {
        return isDark() ? R.style.Radiant_Dark_Drawer : R.style.Radiant_Light_Drawer;
    }

    // tints: the default primary, primary dark and accent become the current ones

    private int tint(int color) {
        Resources res = defaults();
        // Checked in this order, so if two defaults are equal the first match wins. A colour equal
        // to the default accent becomes the stored accent, and any other colour is kept.
        if (color == res.getColor(ColorIds.primary)) return getPrimaryColor();
        if (color == res.getColor(ColorIds.primaryDark)) return getPrimaryDarkColor();
        if (color == res.getColor(ColorIds.accent)) return getAccentColor();
        return color;
    }

    public ColorStateList tintColorStateList(ColorStateList list) {
        if (list == null) return null;
        // Reads the list's internal state and colour arrays by reflection; if either comes back
        // null the list is returned untouched.
        int[][] states = Reflect.getFieldValue(list, "mStateSpecs");
        int[] colors = Reflect.getFieldValue(list, "mColors");
        if (states == null || colors == null) return list;
        int[] tinted = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            tinted[i] = tint(colors[i]);
        }
        // A new list with the same states; the given list is not changed.
        return new ColorStateList(states, tinted);
    }

    public void tintDrawable(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(tint(((ColorDrawable) drawable).getColor()));
        } else if (drawable != null) {
            // Any other drawable is filled with the accent; SRC_ATOP keeps its alpha shape and
            // replaces its colours.
            drawable.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** Tints the menu's icons for the action bar. */
    public MenuTint.Builder tint(Menu menu) {
        // Translucent dark icons on a light action bar, white icons otherwise.
        return new MenuTint.Builder(menu, isLightActionBar() ? 0xde000000 : Color.WHITE);
    }

    public Builder edit() {
        return new Builder(prefs);
    }

    /**
     * Changes the colours; apply() stores them.
     */
    public static class Builder {
        private final SharedPreferences prefs;
        /**
         * One editor for the whole chain, and nothing is written until apply.
         */
        private final SharedPreferences.Editor editor;

        Builder(SharedPreferences prefs) {
            this.prefs = prefs;
            this.editor = prefs.edit();
        }

        private Builder put(String key, int color) {
            editor.putInt(key, color);
            return this;
        }

        public Builder primaryColor(int color) { return put("primary", color); }

        public Builder primaryDarkColor(int color) { return put("primary_dark", color); }

        public Builder accentColor(int color) { return put("accent", color); }

        public Builder backgroundColor(int color) { return put("background", color); }

        public Builder rippleColor(int color) { return put("ripple", color); }

        public Builder dividerColor(int color) { return put("divider", color); }

        public Builder darkColor(int color) { return put("dark_color", color); }

        public Builder foregroundColor(int color) { return put("foreground", color); }

        public Builder modeColor(int color) { return put("mode_color", color); }

        public Builder lightHeaderColor(int color) { return put("light_header", color); }

        public Builder lightTextColor(int color) { return put("light_text", color); }

        public Builder lightIconColor(int color) { return put("light_icon", color); }

        public Builder darkHeaderColor(int color) { return put("dark_header", color); }

        public Builder darkTextColor(int color) { return put("dark_text", color); }

        public Builder darkIconColor(int color) { return put("dark_icon", color); }

        public Builder mode(Mode mode) {
            editor.putString("mode", mode.name());
            return this;
        }

        public Builder setColorNavigationBar(boolean color) {
            editor.putBoolean("color_navigation_bar", color);
            return this;
        }

        public void apply() {
            // Bumps version from its stored value and commits every change together through apply,
            // which writes to disk in the background.
            editor.putInt("version", prefs.getInt("version", 0) + 1).apply();
        }
    }
}

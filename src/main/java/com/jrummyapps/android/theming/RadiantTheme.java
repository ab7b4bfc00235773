/*
 * Holds one named set of nine theme colors and moves it between three places: the built-in and
 * raw-resource theme definitions, the ActivityHolder that styles activities, and a saved
 * preference. loadThemes builds the list from resource colors gated by three boolean flags, then
 * appends entries parsed from a JSON raw resource through the private array constructor. apply
 * pushes a theme's colors into an ActivityHolder builder and then records the theme's name.
 * matches compares a theme against the colors an ActivityHolder currently reports, which is how
 * callers find the active theme.
 */
package com.jrummyapps.android.theming;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import app.core2.AppContext;
import app.util.Log2;
import app.prefs.Preferences;
import app.theme.ActivityHolder;
import app.res.ids.ColorIds;
import app.res.ids.RawIds;
import app.res.ids.ThemeFlags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A theme that contains all of the theme colors in an {@link ActivityHolder} object.
 */
public class RadiantTheme {

  /**
   * Display name; apply saves it as the current theme, but matches ignores it, so two themes with
   * equal colors cannot be told apart there.
   */
  @NonNull public final String name;
  @ColorInt public final int backgroundColor;
  @ColorInt public final int primaryColor;
  @ColorInt public final int primaryDarkColor;
  @ColorInt public final int accentColor;
  @ColorInt public final int rippleColor;
  @ColorInt public final int dividerColor;
  @ColorInt public final int headerColor;
  @ColorInt public final int textColor;
  @ColorInt public final int iconColor;

  public RadiantTheme(@NonNull String name,
      @ColorInt int backgroundColor,
      @ColorInt int primaryColor,
      @ColorInt int primaryDarkColor,
      @ColorInt int accentColor,
      @ColorInt int rippleColor,
      @ColorInt int dividerColor,
      @ColorInt int headerColor,
      @ColorInt int textColor,
      @ColorInt int iconColor) {
    this.name = name;
    this.backgroundColor = backgroundColor;
    this.primaryColor = primaryColor;
    this.primaryDarkColor = primaryDarkColor;
    this.accentColor = accentColor;
    this.rippleColor = rippleColor;
    this.dividerColor = dividerColor;
    this.headerColor = headerColor;
    this.textColor = textColor;
    this.iconColor = iconColor;
  }


  /**
   * Reads a ten-element array in field order: index 0 is the name and indexes 1 to 9 are color
   * strings for background, primary, primary dark, accent, ripple, divider, header, text and icon.
   * A missing index raises JSONException, and an unparsable color raises IllegalArgumentException
   * from Color.parseColor; loadThemes catches both for each entry.
   */
  private RadiantTheme(JSONArray theme) throws JSONException {
    this.name = theme.getString(0);
    this.backgroundColor = Color.parseColor(theme.getString(1));
    this.primaryColor = Color.parseColor(theme.getString(2));
    this.primaryDarkColor = Color.parseColor(theme.getString(3));
    this.accentColor = Color.parseColor(theme.getString(4));
    this.rippleColor = Color.parseColor(theme.getString(5));
    this.dividerColor = Color.parseColor(theme.getString(6));
    this.headerColor = Color.parseColor(theme.getString(7));
    this.textColor = Color.parseColor(theme.getString(8));
    this.iconColor = Color.parseColor(theme.getString(9));
  }

  /**
   * Load the themes that are preloaded in the app
   *
   * @return the list of themes
   */
  @SuppressLint("PrivateResource")
  public static ArrayList<RadiantTheme> loadThemes() {
    // The result order is fixed: the enabled built-in themes come first (light, dark, black), then
    // the raw-resource themes in array order.
    ArrayList<RadiantTheme> themes = new ArrayList<>();

    // All built-in themes share these six base colors and differ only in their header, text and
    // icon colors.
    final Resources res = ActivityHolder.getResources();
    @ColorInt final int background = res.getColor(ColorIds.background);
    @ColorInt final int primary = res.getColor(ColorIds.primary);
    @ColorInt final int primaryDark = res.getColor(ColorIds.primaryDark);
    @ColorInt final int accent = res.getColor(ColorIds.accent);
    @ColorInt final int ripple = res.getColor(ColorIds.ripple);
    @ColorInt final int divider = res.getColor(ColorIds.divider);

    @ColorInt final int lightHeader = res.getColor(ColorIds.lightHeader);
    @ColorInt final int lightTextColor = res.getColor(ColorIds.lightText);
    @ColorInt final int lightIconColor = res.getColor(ColorIds.lightIcon);

    @ColorInt final int darkHeader = res.getColor(ColorIds.darkHeader);
    @ColorInt final int darkTextColor = res.getColor(ColorIds.darkText);
    @ColorInt final int darkIconColor = res.getColor(ColorIds.darkIcon);

    @ColorInt final int blackHeader = res.getColor(android.R.color.black);

    // Each flag resource enables one variant on its own; with all three false, only the
    // raw-resource themes are returned.
    if (res.getBoolean(ThemeFlags.lightThemeEnabled)) {
      themes.add(new RadiantTheme(
          "Default Light",
          background,
          primary, primaryDark, accent, ripple, divider,
          lightHeader,
          lightTextColor,
          lightIconColor));
    }

    if (res.getBoolean(ThemeFlags.darkThemeEnabled)) {
      themes.add(new RadiantTheme(
          "Default Dark",
          background,
          primary, primaryDark, accent, ripple, divider,
          darkHeader,
          darkTextColor,
          darkIconColor));
    }

    if (res.getBoolean(ThemeFlags.blackThemeEnabled)) {
      themes.add(new RadiantTheme(
          "Default Black",
          background,
          primary, primaryDark, accent, ripple, divider,
          blackHeader,
          darkTextColor,
          darkHeader));
    }

    // The raw resource is read fully into memory first, because JSONArray parses the whole text at
    // once.
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      InputStream in = AppContext.getApplication().getResources().openRawResource(RawIds.themes);
      byte[] buf = new byte[4096];
      int numRead;
      while ((numRead = in.read(buf)) != -1) {
        out.write(buf, 0, numRead);
      }
      in.close();
      out.close();

      // If reading or top-level parsing fails, the outer catch logs it, and the built-in themes
      // already added are still returned.
      JSONArray themesArray = new JSONArray(out.toString());
      for (int i = 0, length = themesArray.length(); i < length; i++) {
        // A bad entry is logged and skipped, so one malformed theme does not drop the rest;
        // catching Exception also covers the IllegalArgumentException from color parsing.
        try {
          new RadiantTheme(themesArray.getJSONArray(i));
          themes.add(new RadiantTheme(themesArray.getJSONArray(i)));
        } catch (Exception e) {
          Log2.e(e);
        }
      }
    } catch (IOException | JSONException e) {
      Log2.e(e);
    }
    return themes;
  }

  /**
   * Apply this theme to the theme helper
   *
   * @param themeHelper the theme helper
   */
  public void apply(@NonNull ActivityHolder themeHelper) {
    // A light background gets black as the dark color; otherwise the background color itself is
    // reused.
    final boolean isLightBackground = !ActivityHolder.isDark(backgroundColor, .75d);
    final Resources res = ActivityHolder.getResources();

    ActivityHolder.Builder builder = themeHelper.edit()
        .backgroundColor(backgroundColor)
        .primaryColor(primaryColor)
        .primaryDarkColor(primaryDarkColor)
        .accentColor(accentColor)
        .rippleColor(rippleColor)
        .dividerColor(dividerColor)
        .darkColor(isLightBackground
            ? Color.BLACK
            : backgroundColor);

    // Header darkness, not background darkness, picks the mode, and the header, text and icon
    // colors go only into that mode's setters.
    if (ActivityHolder.isDark(headerColor)) {
      builder.mode(ActivityHolder.Mode.DARK)
          .darkHeaderColor(headerColor)
          .darkTextColor(textColor)
          .darkIconColor(iconColor)
          .modeColor(res.getColor(ColorIds.darkModeColor));
    } else {
      builder.mode(ActivityHolder.Mode.LIGHT)
          .lightHeaderColor(headerColor)
          .lightTextColor(textColor)
          .lightIconColor(iconColor)
          .modeColor(res.getColor(ColorIds.lightModeColor));
    }

    // The foreground is white on a dark background and a fixed dark value otherwise, using the
    // same .75 threshold as above.
    if (ActivityHolder.isDark(backgroundColor, .75d)) {
      builder.foregroundColor(Color.WHITE);
    } else {
      builder.foregroundColor(0xde000000);
    }
    // The builder changes take effect here; the name is saved only afterward, so if apply throws,
    // the stored name stays unchanged.
    builder.apply();

    Preferences.getInstance().save("current_radiant_theme", name);
  }

  /**
   * Check if this theme matches the colors in the specified {@link ActivityHolder} object.
   *
   * @param themeHelper the theme helper
   * @return true if the colors match
   */
  public boolean matches(@NonNull ActivityHolder themeHelper) {
    // Uses exact int equality on all nine colors, so even an alpha difference breaks the match;
    // the name is not compared.
    return backgroundColor == themeHelper.getBackgroundColor()
        && primaryColor == themeHelper.getPrimaryColor()
        && primaryDarkColor == themeHelper.getPrimaryDarkColor()
        && accentColor == themeHelper.getAccentColor()
        && rippleColor == themeHelper.getRippleColor()
        && dividerColor == themeHelper.getDividerColor()
        && headerColor == themeHelper.getHeaderColor()
        && textColor == themeHelper.getTextColor()
        && iconColor == themeHelper.getIconColor();
  }

}

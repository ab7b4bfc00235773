/*
 * Holds one literal int identifier constant, which is not read from the R class.
 */
package app.res.ids;

public final class ThemeIds {
    public static final int launcherPreferences = 2132082695;
}

/*
 * Re-exports the generated R.xml ids of three preference screens as constants of this package.
 */
package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * Preference screens of the settings.
 */
public final class XmlIds {
    public static final int THEME = R.xml.theme_preferences;
    public static final int ABOUT = R.xml.about_preferences;
    public static final int SUPPORT = R.xml.support_preferences;
}

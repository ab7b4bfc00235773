/*
 * Lets the user choose an app theme, pick primary, accent and background colours, and toggle a
 * coloured navigation bar. onCreate inflates the preference XML, extends the background presets
 * from the primary colour, seeds each colour picker with the activity's current colours, and
 * decides whether the navigation bar switch is usable. Each accepted change is written through the
 * host activity's ActivityHolder, and the activity is then recreated after a short delay so the
 * new colours take effect. The themes entry opens a separate themes screen.
 */
package app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import androidx.annotation.XmlRes;
import androidx.core.graphics.ColorUtils;

import app.analytics.AppLogger;
import app.res.ids.XmlIds;
import app.theme.ActivityHolder;
import app.theme.util.ThemeProvider;

import com.jrummyapps.android.colorpicker.ColorPreference;
import com.jrummyapps.android.theming.RadiantThemesActivity;
import com.safedk.android.utils.Logger;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.KITKAT;

public class ThemeFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private Preference themesPref;
    private ColorPreference primaryColorPref;
    private ColorPreference accentColorPref;
    private ColorPreference backgroundColorPref;
    private TwoStatePreference navBarPref;

    /**
     * Adds five colours derived from the primary colour to the background presets, but only when
     * the primary colour's luminance is above 0.1.
     */
    private void updateColorPalette(ActivityHolder holder) {
        if (ColorUtils.calculateLuminance(holder.getPrimaryColor()) > 0.1) {
            int[] palette = backgroundColorPref.getPresets();
            // Five slots are appended after the existing presets and filled by the loop below.
            int[] newPalette = new int[palette.length + 5];
            System.arraycopy(palette, 0, newPalette, 0, palette.length);
            float factor = 0.3f;
            int idx = palette.length;
            // The factor starts at 0.3 and drops by 0.05 each pass, giving 0.3, 0.25, 0.2, 0.15
            // and roughly 0.1. That is five values for the five extra slots, each the primary
            // colour adjusted by that factor.
            while (factor >= 0.1f) {
                newPalette[idx] = ActivityHolder.adjust(holder.getPrimaryColor(), factor);
                factor -= 0.05f;
                idx++;
            }
            backgroundColorPref.setPresets(newPalette);
        }
    }

    // Logs the call and skips a null intent before starting the activity
    public static void safeStartActivity(PreferenceFragment fragment, Intent intent) {
        // Logs a fixed debug line first. A null intent is skipped, while a launch with no matching
        // activity still throws.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/preference/PreferenceFragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    /**
     * Subclasses can override this to inflate a different preference XML; onCreate takes its
     * resource from here.
     */
    @XmlRes protected int getPreferenceResource() {
        return XmlIds.THEME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(getPreferenceResource());
        themesPref = findPreference("application_theme");
        // The casts require these keys to be declared as colour and two-state preferences in the
        // XML, or a ClassCastException is thrown.
        primaryColorPref = (ColorPreference) findPreference("primary_color");
        accentColorPref = (ColorPreference) findPreference("accent_color");
        backgroundColorPref = (ColorPreference) findPreference("background_color");
        navBarPref = (TwoStatePreference) findPreference("color_navigation_bar");

        ActivityHolder holder = ActivityHolder.of(getActivity());
        // The presets are extended before the values are saved, so the background picker's palette
        // already holds the derived colours.
        updateColorPalette(holder);
        // The pickers are loaded with the activity's current colours, so they open on what is
        // shown rather than on a stale stored value.
        primaryColorPref.saveValue(holder.getPrimaryColor());
        accentColorPref.saveValue(holder.getAccentColor());
        backgroundColorPref.saveValue(holder.getBackgroundColor());

        primaryColorPref.setOnPreferenceChangeListener(this);
        accentColorPref.setOnPreferenceChangeListener(this);
        backgroundColorPref.setOnPreferenceChangeListener(this);
        themesPref.setOnPreferenceClickListener(this);

        ThemeProvider provider = new ThemeProvider(getActivity());
        ThemeProvider.ThemeInfo info = provider.getInfo();
        // Below KitKat, or when the theme cannot colour the navigation bar, the switch is disabled
        // and also removed from the appearance category if that category exists.
        if (SDK_INT < KITKAT || !info.supportsColoredNavBar()) {
            navBarPref.setEnabled(false);
            PreferenceCategory appearance = (PreferenceCategory) findPreference("appearance");
            if (appearance != null) appearance.removePreference(navBarPref);
        } else if (!ActivityHolder.hasContrast(holder.getPrimaryColor(), 0.75)) {
            navBarPref.setEnabled(false);
        } else {
            navBarPref.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // The host activity must be a RadiantAppCompatActivity, since its ActivityHolder receives
        // every change.
        ActivityHolder holder = ((com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity) getActivity()).getActivityHolder();
        if (preference == navBarPref) {
            AppLogger.logEvent("preference_color_navigation_bar");
            // Two-state preferences deliver a Boolean; the colour preferences below deliver an
            // Integer.
            holder.edit().setColorNavigationBar((Boolean) o).apply();
        } else if (preference == primaryColorPref) {
            AppLogger.logEvent("preference_primary_color");
            ActivityHolder.setPrimaryColor(holder, (Integer) o);
        } else if (preference == accentColorPref) {
            AppLogger.logEvent("preference_accent_color");
            ActivityHolder.setAccentColor(holder, (Integer) o);
        } else if (preference == backgroundColorPref) {
            AppLogger.logEvent("preference_background_color");
            ActivityHolder.setBackgroundColor(holder, (Integer) o);
        } else {
            // Unknown preferences return false, which rejects the change and skips the recreate
            // below.
            return false;
        }
        // The handler posts to the calling thread's looper. After 200 milliseconds the activity is
        // recreated so the new colours apply, unless the fragment has been detached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) getActivity().recreate();
            }
        }, 200);
        // Returning true accepts the new value, so the preference stores it.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the themes entry is handled here; the colour entries use change listeners instead.
        if (preference == themesPref) {
            safeStartActivity(this, new Intent(getActivity(), RadiantThemesActivity.class));
            return true;
        }
        return false;
    }
}

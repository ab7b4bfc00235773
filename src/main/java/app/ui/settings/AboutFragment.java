package app.ui.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.analytics.AppLogger;
import app.core2.AppContext;
import app.prefs.Preferences;
import app.res.ids.ColorIds;
import app.res.StringIds;
import app.res.ids.XmlIds;
import app.theme.util.ViewGroupUtils;
import app.util.ActivityViews;
import app.util.IntentFactory;
import app.util.ResourceStrings;

import com.jrummyapps.android.preferences.activities.OpenSourceLibrariesActivity;
import com.safedk.android.utils.Logger;

import java.util.Calendar;

/**
 * PreferenceFragment that displays information about the app.
 */
public class AboutFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Implemented by the host activity or the application to take over the easter egg; it receives
     * the activity and the stored easter egg count.
     */
    public interface EasterEggListener {
        void onEasterEgg(Activity a, int count);
    }

    private Preference copyrightPref;
    private Preference versionPref;
    private Preference rateAppPref;
    private Preference openSourcePref;
    private Preference privacyPref;
    private Preference termsPref;

    // Number of clicks on version preference
    private int clickCount;

    /**
     * Walks the view tree depth first. Each TextView found has every non-whitespace character
     * replaced with a marker string, and the marker choice is recorded in the view's tag.
     */
    private void replaceTextChars(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceTextChars((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                Object tag = textView.getTag();
                // A view already tagged with the first marker gets the second one; any other tag,
                // including none, gets the first. Repeated runs therefore alternate between the
                // two markers.
                String newTag = "\uD83E\uDD5A";
                if ("\uD83E\uDD5A".equals(tag)) {
                    newTag = "\uD83D\uDCA9";
                }
                textView.setTag(newTag);
                // The regex \S matches each non-whitespace character, so spaces and line breaks
                // survive. For example, "v 1.0" becomes one marker, a space, then three markers.
                textView.setText(textView.getText().toString().replaceAll("\\S", newTag));
            }
        }
    }

    // Logs the call and skips a null intent before starting the activity
    public static void safeStartActivity(PreferenceFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/preference/PreferenceFragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // startActivity still throws ActivityNotFoundException when no app can handle the intent,
        // which is why most callers wrap this call in a try block.
        fragment.startActivity(intent);
    }

    /**
     * Counts clicks on the version preference and fires the easter egg on every seventh click.
     */
    protected void onVersionClicked() {
        // Pre-increment means clicks one to six only raise the counter; the seventh reaches 7 and
        // enters the block.
        if (++clickCount == 7) {
            System.out.println("⊂(▀¯▀⊂)");
            int count = Preferences.getInstance().getInt("easter_egg_count");
            // The counter is reset so that another seven clicks are needed to fire the easter egg
            // again.
            clickCount = 0;

            // A stored count of 0 or 1 is logged as an unlock; any higher count is logged as a
            // repeat click.
            if (count <= 1) {
                AppLogger.logEvent("preference_unlocked_easter_egg");
            } else {
                AppLogger.logEvent("preference_clicked_easter_egg");
            }


            // The activity is checked before the application. The text rewrite runs only when
            // neither of them implements EasterEggListener.
            if (getActivity() instanceof AboutFragment.EasterEggListener) {
                ((AboutFragment.EasterEggListener) getActivity()).onEasterEgg(getActivity(), count);
            }
            else if (getActivity().getApplication() instanceof AboutFragment.EasterEggListener) {
                ((AboutFragment.EasterEggListener) getActivity().getApplication()).onEasterEgg(getActivity(), count);
            } else {
                ViewGroup root = ActivityViews.getRootView(getActivity());
                replaceTextChars(root);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be inflated before findPreference runs. The keys below must match it, or a
        // null preference fails at the first setSummary or listener call.
        addPreferencesFromResource(XmlIds.ABOUT);
        copyrightPref = findPreference("copyright");
        versionPref = findPreference("version");
        rateAppPref = findPreference("rate_the_app");
        openSourcePref = findPreference("open_source_licenses");
        privacyPref = findPreference("privacy_policy");
        termsPref = findPreference("terms_of_service");

        int year = Calendar.getInstance().get(Calendar.YEAR);
        copyrightPref.setSummary(getString(StringIds.COPYRIGHT, year));
        // The version summary is the versionName from the app's package info.
        versionPref.setSummary(AppContext.getPackageInfo().versionName);

        // All six preferences share this fragment as their click listener; onPreferenceClick tells
        // them apart by reference.
        copyrightPref.setOnPreferenceClickListener(this);
        versionPref.setOnPreferenceClickListener(this);
        rateAppPref.setOnPreferenceClickListener(this);
        openSourcePref.setOnPreferenceClickListener(this);
        privacyPref.setOnPreferenceClickListener(this);
        termsPref.setOnPreferenceClickListener(this);
    }

    /**
     * Returns true when the click was handled here, and false for any other preference so that the
     * default handling applies.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == copyrightPref) {
            // The event is logged before the launch, so it is recorded even when no app can open
            // the URL and the exception is swallowed.
            try {
                AppLogger.logEvent("preference_website");
                safeStartActivity(this, IntentFactory.webIntent(ResourceStrings.getWebsiteUrl()));
            } catch (ActivityNotFoundException e) {
                // No app can handle the intent
            }
        } else if (preference == versionPref) {
            onVersionClicked();
        } else if (preference == rateAppPref) {
            try {
                AppLogger.logEvent("preference_rate_5_stars");
                safeStartActivity(this, IntentFactory.playStoreIntent(getActivity().getPackageName()));
            } catch (ActivityNotFoundException e) {
                // No app can handle the intent
            }
        } else if (preference == openSourcePref) {
            AppLogger.logEvent("preference_open_source_libraries");
            safeStartActivity(this, new Intent(getActivity(), OpenSourceLibrariesActivity.class));
        } else if (preference == privacyPref) {
            try {
                AppLogger.logEvent("preference_privacy_policy");
                safeStartActivity(this, IntentFactory.webIntent(ResourceStrings.getPrivacyPolicyUrl()));
            } catch (ActivityNotFoundException e) {
                // No app can handle the intent
            }
        } else if (preference == termsPref) {
            try {
                AppLogger.logEvent("preference_terms_of_service");
                safeStartActivity(this, IntentFactory.webIntent(ResourceStrings.getTermsOfServiceUrl()));
            } catch (ActivityNotFoundException e) {
                // No app can handle the intent
            }
        } else {
            // Reached only for a preference not registered in onCreate.
            return false;
        }
        return true;
    }

    /**
     * Runs after the view is created, because the list that holds the dividers exists only then.
     */
    @Override
    public void onStart() {
        super.onStart();
        // getView returns null if the fragment has no view, in which case the recolouring is
        // skipped.
        if (getView() != null) {
            // android.R.id.list is the id of the ListView in the preference fragment layout; the
            // null check covers a layout without it.
            ListView list = (ListView) getView().findViewById(android.R.id.list);
            if (list != null) {
                ViewGroupUtils.setDividerColor(list, ContextCompat.getColor(getActivity(), ColorIds.DIVIDER));
            }
        }
    }
}

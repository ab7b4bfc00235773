/*
 * Offers three support actions from a preference XML: opening the support web page, composing a
 * feedback email, and sending a bug report through FeedbackHelper. onCreate looks up the three
 * preferences by key, registers this fragment as their click listener, and clears stored reports.
 * onPreferenceClick matches the clicked preference by identity and logs an analytics event before
 * each action. onStart recolours the list dividers.
 */
package app.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.analytics.AppLogger;
import app.res.ids.ColorIds;
import app.res.ids.XmlIds;
import app.theme.util.ViewGroupUtils;
import app.util.FeedbackHelper;
import app.util.ResourceStrings;

import com.safedk.android.utils.Logger;

import static android.content.Intent.ACTION_SENDTO;
import static android.content.Intent.ACTION_VIEW;
import static android.content.Intent.EXTRA_EMAIL;
import static android.content.Intent.EXTRA_SUBJECT;

/**
 * Settings page that contains options to provide support and/or feedback to the app.
 */
public class SupportFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference supportPref;
    private Preference feedbackPref;
    private Preference bugReportPref;

    // Logs the call and skips a null intent before starting the activity
    public static void safeStartActivity(PreferenceFragment fragment, Intent intent) {
        // Writes a fixed debug line before the launch. A null intent then returns quietly, but a
        // launch with no matching app still throws to the caller.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/preference/PreferenceFragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys below must match this XML; a missing one leaves a null preference that fails when
        // its listener is set.
        addPreferencesFromResource(XmlIds.SUPPORT);
        supportPref = findPreference("support");
        feedbackPref = findPreference("send_feedback");
        bugReportPref = findPreference("report_a_bug");

        supportPref.setOnPreferenceClickListener(this);
        feedbackPref.setOnPreferenceClickListener(this);
        bugReportPref.setOnPreferenceClickListener(this);

        // Runs on every creation of the fragment, including recreation after a configuration
        // change.
        FeedbackHelper.clearReports();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == supportPref) {
            try {
                AppLogger.logEvent("preference_support_url");
                // ACTION_VIEW on the support URL lets the system choose a browser; if none exists
                // the exception is caught below.
                Intent intent = new Intent(ACTION_VIEW, Uri.parse(ResourceStrings.getSupportUrl()));
                safeStartActivity(this, intent);
            } catch (ActivityNotFoundException e) {
                // No app can handle the intent
            }
        } else if (preference == feedbackPref) {
            AppLogger.logEvent("preference_send_feedback");
            // For a package named a.b the subject becomes "[FEEDBACK][a.b]", so feedback mails can
            // be sorted by app.
            String subject = String.format("[FEEDBACK][%s]", getActivity().getPackageName());
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The address is
            // given both in the URI and in EXTRA_EMAIL.
            Intent intent = new Intent(ACTION_SENDTO, Uri.fromParts("mailto", ResourceStrings.getSupportEmail(), null));
            intent.putExtra(EXTRA_EMAIL, new String[]{ResourceStrings.getSupportEmail()});
            intent.putExtra(EXTRA_SUBJECT, subject);
            try {
                safeStartActivity(this, intent);
            } catch (ActivityNotFoundException e) {
                // No app can handle the intent
            }
        } else if (preference == bugReportPref) {
            AppLogger.logEvent("preference_send_bug_report");
            // The builder takes the activity and the support address; build() then send() hands
            // the report off in one chain.
            FeedbackHelper.builder(getActivity()).setEmail(ResourceStrings.getSupportEmail()).build().send();
        } else {
            // Unregistered preferences are left to default handling.
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getView() != null) {
            // The view may not exist yet, and the layout may lack the standard list id; either
            // case skips the divider colour.
            ListView list = (ListView) getView().findViewById(android.R.id.list);
            if (list != null) {
                ViewGroupUtils.setDividerColor(list, ContextCompat.getColor(getActivity(), ColorIds.DIVIDER_SUPPORT));
            }
        }
    }
}

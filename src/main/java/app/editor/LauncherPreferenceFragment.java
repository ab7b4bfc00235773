/*
 * Preference screen whose launcher entry, when clicked, sets the LauncherActivity component
 * enabled or disabled to match the boolean stored under that preference's key. It then restarts
 * every app that answers the home intent and confirms with a toast.
 */
package app.editor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;

import app.ui.settings.ThemeFragment;
import app.prefs.Preferences;
import app.util.ToastUtil;
import app.res.ids.StringRes2;
import app.res.ids.ThemeIds;

import com.jrummyapps.texteditor.activities.LauncherActivity;

import java.util.List;

public class LauncherPreferenceFragment extends ThemeFragment {

    @Override
    public int getPreferenceResource() {
        return ThemeIds.launcherPreferences;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findPreference("launcher_texteditoractivity").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Defaults to false, so a missing stored value disables the component.
                boolean supportBash = Preferences.getInstance().getBoolean(preference.getKey(), false);

                PackageManager pm = getActivity().getPackageManager();
                int state = supportBash ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

                ComponentName cn = new ComponentName(getActivity(), LauncherActivity.class);
                // DONT_KILL_APP keeps this app's process alive while the component state changes.
                pm.setComponentEnabledSetting(cn, state, PackageManager.DONT_KILL_APP);

                // Restarts the home screen launcher apps.
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);

                    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    // Every activity that matches the home intent is counted, so several installed
                    // launchers are each restarted. Any exception along the way is swallowed, and
                    // the toast still shows.
                    List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : infos) {
                        am.restartPackage(info.activityInfo.packageName);
                    }
                } catch (Exception e) {
                    // whatever just go on
                }

                ToastUtil.showToastResId(StringRes2.launcherToggled);
                return true;
            }
        });
    }
}

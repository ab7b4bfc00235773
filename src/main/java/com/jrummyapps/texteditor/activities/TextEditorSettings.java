package com.jrummyapps.texteditor.activities;

import android.app.Fragment;

import app.res.StringIds;
import app.editor.LauncherPreferenceFragment;

import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;

public class TextEditorSettings extends MainPreferenceActivity {

    @Override
    protected Fragment createFragment(int position) {
        // Only the page titled with StringIds.theme is replaced; every other page keeps the
        // default fragment.
        if (getTabTitle(position) == StringIds.theme) {
            return new LauncherPreferenceFragment();
        }
        return super.createFragment(position);
    }
}

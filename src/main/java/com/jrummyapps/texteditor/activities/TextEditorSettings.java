package com.jrummyapps.texteditor.activities;

import android.app.Fragment;

import app.modules.texteditor.StringIds;
import app.editor.LauncherPreferenceFragment;

import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;

public class TextEditorSettings extends MainPreferenceActivity {

    @Override
    protected Fragment createFragment(int position) {
        // Only the page titled with StringIds.settings is replaced; every other page keeps the
        // default fragment.
        if (getTitleResId(position) == StringIds.settings) {
            return new LauncherPreferenceFragment();
        }
        return super.createFragment(position);
    }
}

package com.jrummyapps.texteditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The editor's own launcher entry. It is disabled in the manifest until LauncherPreferenceFragment
 * switches it on, and it opens the editor.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextEditorActivity.safeStartActivity(this, new Intent(this, TextEditorActivity.class));
        finish();
    }
}

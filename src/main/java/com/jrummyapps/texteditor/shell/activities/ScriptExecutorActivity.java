/*
 * Opens a script file named by the intent and shows its output. onCreate resolves the file,
 * requests storage permission when the file can't be read, and otherwise adds a ProgressFragment.
 * The FileReadTask result arrives over EventBus and swaps in a ScriptOutputFragment. The activity
 * stays on the bus from onCreate until onDestroy, and parameter changes from the params dialog go
 * to whichever fragment fills the content view.
 */
package com.jrummyapps.texteditor.shell.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.res.ids.Ids;
import app.res.ids.StringRes2;
import app.editor.ProgressFragment;
import app.script.ui.ScriptOutputFragment;
import app.suite.editor.script.params.ScriptParamsDialog;
import app.files.FileReadTask;
import app.util.ToastUtil;
import shared.text.style.ansi.Ansi;

import com.google.android.material.snackbar.Snackbar;
import com.jrummyapps.android.files.IntentFiles;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.safedk.android.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("NullableProblems")
public class ScriptExecutorActivity extends RadiantAppCompatActivity implements ScriptParamsDialog.OnParamsChangedListener {

    /**
     * Shared by the first permission request and the retry from the snackbar action, so both land
     * in the same branch of onRequestPermissionsResult.
     */
    private static final int REQUEST_CHMOD = 87;

    private LocalFile file;

    @Override
    public void setParams(String params) {
        // Forwarded only if the fragment now in the content view implements the listener;
        // otherwise the new params are dropped.
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof ScriptParamsDialog.OnParamsChangedListener) {
            ((ScriptParamsDialog.OnParamsChangedListener) fragment).setParams(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that onEvent can receive the read result; onDestroy unregisters, and
        // it also runs after the early finish below.
        EventBus.getDefault().register(this);
        file = IntentFiles.fromIntent(getIntent());
        // An intent with the script-executor action takes its file from the path extra, replacing
        // what IntentFiles found.
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals("com.jrummyapps.action.SCRIPT_EXECUTOR")) {
                String path = getIntent().getExtras().getString("path");
                file = new LocalFile(path);
            }
        }
        // Falls back to the path extra; any exception, such as absent extras, is swallowed and
        // leaves file null.
        if (file == null) {
            try {
                file = new LocalFile(getIntent().getExtras().getString("path"));
            } catch (Exception ignored) {
            }
        }
        if (file == null || !file.exists()) {
            ToastUtil.showToast("file does not exist");
            finish();
        } else {
            getSupportActionBar().setSubtitle(new Ansi().append(file.name).build());
            // An unreadable file triggers a storage permission request when it is not yet granted,
            // and the progress fragment is then added from onRequestPermissionsResult instead.
            if (!file.canRead() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CHMOD);
            } else if (savedInstanceState == null) {
                // Added only on a fresh start, because after recreation the fragment manager
                // restores the existing fragment and a second add would stack a duplicate.
                Fragment fragment = ProgressFragment.newInstance(file);
                getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileReadTask.ReadResult result) {
        // Results for other files are ignored; a match replaces the progress fragment with the
        // script output.
        if (result.file.equals(file)) {
            Fragment fragment = ScriptOutputFragment.newInstance(result.file, result.toText());
            // Allowing state loss matters because the event can arrive after the activity has
            // saved its state, when a plain commit would throw.
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CHMOD) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getFragmentManager().beginTransaction().add(android.R.id.content, ProgressFragment.newInstance(file)).commit();
            } else {
                int action;
                // While the system still offers a rationale, the action asks again; once it does
                // not, after a permanent denial, the action opens this app's settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    action = StringRes2.actionGrant;
                } else {
                    action = StringRes2.actionSettings;
                }
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), StringRes2.permissionDenied, Snackbar.LENGTH_LONG);
                ((TextView) snackbar.getView().findViewById(Ids.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.setAction(action, new View.OnClickListener() {
                    private void startActivityLogged(Activity activity, Intent intent) {
                        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                        if (intent == null) {
                            return;
                        }
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onClick(View v) {
                        if (action == StringRes2.actionSettings) {
                            // Opens the app details settings page for this package, where the
                            // permission can be granted by hand.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityLogged(ScriptExecutorActivity.this, intent);
                        } else {
                            ActivityCompat.requestPermissions(ScriptExecutorActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CHMOD);
                        }
                    }
                });
                snackbar.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getThemeResId() {
        return getActivityHolder().getThemeResId();
    }
}

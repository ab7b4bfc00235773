/*
 * Hosts the text editor screen. It takes a file from the launching intent, a recent-file entry in
 * the drawer, or a content picker, and swaps fragments in one container as loading moves on.
 * openFile shows a progress fragment. The FileReadTask result then arrives over EventBus and picks
 * a hex dump, a large-file editor or a normal editor, and a finished hex dump shows a file info
 * fragment. Dialog callbacks are forwarded to whichever fragment sits in the container. A storage
 * permission request records which action to rerun in permissionCommand, and the file, that
 * command and the recent list survive recreation through saved state.
 */
package com.jrummyapps.texteditor.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Intent.CATEGORY_DEFAULT;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.analytics.AppLogger;
import app.permission.PermissionManager;
import app.prefs.Preferences;
import app.util.Log2;
import app.util.ByteUtils;
import app.util.ToastUtil;
import app.res.ids.DrawableIds;
import app.res.ids.Ids;
import app.res.ids.LayoutRes;
import app.res.StringIds;
import app.res.ids.StyleIds;
import app.ui.dialog.ColorThemePickerDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EncodingPickerDialog;
import app.ui.dialog.GoToLineDialog;
import app.ui.dialog.LanguagePickerDialog;
import app.ui.dialog.SaveAsDialog;
import app.ui.dialog.TextSizeDialog;
import app.files.FileReadTask;
import app.files.FileSettings;
import app.files.HexDumpTask;
import app.editor.EditorFragment;
import app.editor.FabMenuFragment;
import app.editor.FileInfoFragment;
import app.editor.EditorFragment2;
import app.editor.ProgressFragment;
import app.core.editor.listeners.FabMenuListener;
import app.editor.theme.DefaultTheme;
import app.editor.theme.EditorTheme;
import app.editor.theme.EditorThemes;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.jrummyapps.android.activity.RadiantDrawerActivity;
import com.jrummyapps.android.codeeditor.widget.CodeEditor;
import com.jrummyapps.android.directorypicker.DirectoryPickerDialog;
import com.jrummyapps.android.files.IntentFiles;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.saf.StorageAccessHelper;
import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;
import com.jrummyapps.android.radiant.activity.OnThemeChangedListener;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextEditorActivity extends RadiantDrawerActivity implements ColorThemePickerDialog.OnThemeSelectedListener,
                                                                         EncodingPickerDialog.OnEncodingPickedListener,
                                                                         TextSizeDialog.OnTextSizeChangedListener,
                                                                         ConfirmDialog.OnConfirmListener,
                                                                         GoToLineDialog.OnLineChosenListener,
                                                                         DirectoryPickerDialog.OnDirectorySelectedListener,
                                                                         SaveAsDialog.OnSaveAsListener,
                                                                         LanguagePickerDialog.OnLanguagePickedListener,
                                                                         NavigationView.OnNavigationItemSelectedListener,
                                                                         OnThemeChangedListener {

    /**
     * The file being shown or opened. Results from background tasks are ignored unless their file
     * equals this one, and onSaveAs replaces it.
     */
    private LocalFile file;
    /**
     * Recent files in drawer order. A drawer item's id is its index here, so this array and the
     * submenu must be rebuilt together.
     */
    private LocalFile[] recentFiles;
    /**
     * Action to rerun once storage permission is granted: 1 reopens file, 2 browses, 3 opens a new
     * file. 0 means nothing was recorded.
     */
    private int permissionCommand;
    private NavigationView navigationView;

    //--------------------------------------
    // Storage Methods
    //--------------------------------------

    private boolean needsStoragePermission() {
        // True only when there is a file that can be neither read nor written, the device is on
        // API 16 or higher, and external write access is not granted. With file still null it is
        // false, so nothing is requested.
        return file != null && //
               (!file.canRead()
                && !file.canWrite() && //
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN //
                && ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED);
    }

    /**
     * Request code 87 is what onRequestPermissionsResult matches before running the recorded
     * permissionCommand. The answer arrives later, not inside this call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 87);
    }

    //--------------------------------------
    // Activity Start Methods
    //--------------------------------------

    // Starts the activity only if the intent is not null
    public static void safeStartActivity(Activity activity, Intent intent) {
        // Logs a fixed debug line, then returns quietly when the intent is null instead of
        // throwing.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // Starts the activity for a result only if the intent is not null
    public static void safeStartActivityForResult(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        // The request code passes through unchanged so onActivityResult can match it, as
        // browseFile does with 32.
        activity.startActivityForResult(intent, requestCode);
    }

    //--------------------------------------
    // Layout Methods
    //--------------------------------------

    @Override
    public int getLayoutResId() {
        return LayoutRes.activityTextEditor;
    }

    //--------------------------------------
    // File Methods
    //--------------------------------------

    public LocalFile getCurrentFile() {
        return file;
    }

    //--------------------------------------
    // Menu Methods
    //--------------------------------------

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Recent-file entries are recognised by group rather than id, because their ids are list
        // indices (0, 1, ...) that may clash with other item ids.
        final int group = item.getGroupId();
        final int id = item.getItemId();
        if (group == Ids.navRecentFilesGroup) {
            // id indexes recentFiles, which updateRecentFiles keeps in step with the submenu.
            openFile(recentFiles[id]); // selected a recent file
        } else if (id == Ids.navOpenFile) {
            browseFile(); // selected 'Open file'
        } else if (id == Ids.navSettings) {
            // If starting the app's own settings screen throws, the library's generic preference
            // screen is opened instead.
            try {
                safeStartActivity(this, new Intent(this, TextEditorSettings.class));
            } catch (Exception ignored) {
                safeStartActivity(this, new Intent(this, MainPreferenceActivity.class));
            }
        } else {
            // Unhandled items return false and leave the drawer open.
            return false;
        }
        closeDrawer();
        return true;
    }

    /**
     * With reload true, recentFiles is rebuilt from FileSettings. With false, the current array
     * (for example one restored from saved state) is reused and only the drawer submenu is
     * refilled.
     */
    private void updateRecentFiles(boolean reload) {

        if (reload) {
            // load the recent files list
            Set recentPaths = FileSettings.getInstance().getRecentFiles();
            // A null stored set falls back to a one-entry list holding the current file. If both
            // are null, recentFiles keeps its previous value.
            if (recentPaths != null) {
                final int size = recentPaths.size();
                recentFiles = new LocalFile[size];
                // The entries follow the set's iteration order, so the drawer shows them in
                // whatever order that set yields.
                String[] paths = (String[]) recentPaths.toArray(new String[size]);
                for (int i = 0; i < size; i++) recentFiles[i] = new LocalFile(paths[i]);
            } else if (getCurrentFile() != null) {
                recentFiles = new LocalFile[]{getCurrentFile()};
            }
        }

        // Leaves the drawer untouched when there is nothing to list, such as a first launch with
        // no history and no file from the intent.
        if (recentFiles == null) return;

        // add the recent files to the navigation drawer
        SubMenu recentMenu = navigationView.getMenu().findItem(Ids.navRecentFiles).getSubMenu();
        // Clearing first stops repeated rebuilds from duplicating entries.
        recentMenu.clear();
        for (int i = 0; i < recentFiles.length; i++) {
            // Item id i is the array index read back in onNavigationItemSelected. For example, the
            // third entry has id 2 and opens recentFiles[2].
            recentMenu.add(Ids.navRecentFilesGroup, i, 0, recentFiles[i].name).setIcon(DrawableIds.icFile);
        }
    }

    //--------------------------------------
    // File Opening Methods
    //--------------------------------------

    public void openNewFile() {
        // Records command 3 and stops. onRequestPermissionsResult calls this method again once
        // access is granted.
        if (needsStoragePermission()) {
            permissionCommand = 3;
            requestStoragePermission();
            return;
        }
        // Replaces whatever is in the container with an empty editor. The file field is left as it
        // was.
        getSupportActionBar().setSubtitle("untitled");
        getFragmentManager().beginTransaction().replace(Ids.fragmentContainer, new EditorFragment()).commit();
    }

    public void openFile(@NonNull LocalFile file) {
        // file is set before the permission check so that a later grant (command 1) can reopen it
        // through openFile(file).
        this.file = file;
        if (needsStoragePermission()) {
            permissionCommand = 1;
            requestStoragePermission();
            return;
        }
        // The file is recorded as recent only after the permission check has passed.
        FileSettings.getInstance().addRecentFile(file);
        // Wrapped in small tags and parsed as HTML so the subtitle renders in a smaller size.
        String subtitle = "<small>" + file.name + "</small>";
        getSupportActionBar().setSubtitle(Html.fromHtml(subtitle));
        // The progress fragment stays until the FileReadTask result for this file reaches onEvent.
        getFragmentManager().beginTransaction().replace(Ids.fragmentContainer, ProgressFragment.newInstance(file)).commit();
    }

    public void browseFile() {
        if (needsStoragePermission()) {
            permissionCommand = 2;
            requestStoragePermission();
            return;
        }
        // Accepts any MIME type. The chosen content comes back in onActivityResult under request
        // code 32.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        safeStartActivityForResult(this, intent, 32);
    }

    //--------------------------------------
    // Dialog Listener Methods
    //--------------------------------------

    @Override
    public void onDirectorySelected(LocalFile directory) {
        // Each dialog callback below follows one pattern. It looks up the fragment in the
        // container and forwards the call only if that fragment implements the same listener;
        // otherwise the call is dropped silently.
        final Fragment editorFragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        if (editorFragment instanceof DirectoryPickerDialog.OnDirectorySelectedListener) {
            ((DirectoryPickerDialog.OnDirectorySelectedListener) editorFragment).onDirectorySelected(directory);
        }
    }

    @Override
    public void onTextSizeChanged(int fontSize) {
        final Fragment editorFragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        if (editorFragment instanceof TextSizeDialog.OnTextSizeChangedListener) {
            ((TextSizeDialog.OnTextSizeChangedListener) editorFragment).onTextSizeChanged(fontSize);
        }
    }

    @Override
    public void onEncodingPicked(String encoding) {
        final Fragment editorFragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        if (editorFragment instanceof EncodingPickerDialog.OnEncodingPickedListener) {
            ((EncodingPickerDialog.OnEncodingPickedListener) editorFragment).onEncodingPicked(encoding);
        }
    }

    @Override
    public void onSaveAs(File f) {
        // The activity's file switches to the new path before the fragment is told, so later
        // result events and saved state refer to the new path.
        file = new LocalFile(f);
        final Fragment editorFragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        if (editorFragment instanceof SaveAsDialog.OnSaveAsListener) {
            ((SaveAsDialog.OnSaveAsListener) editorFragment).onSaveAs(f);
        }
    }

    @Override
    public void onLineChosen(int line) {
        final Fragment editorFragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        if (editorFragment instanceof GoToLineDialog.OnLineChosenListener) {
            ((GoToLineDialog.OnLineChosenListener) editorFragment).onLineChosen(line);
        }
    }

    @Override
    public void onConfirm(boolean confirmed) {
        final Fragment editorFragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        if (editorFragment instanceof ConfirmDialog.OnConfirmListener) {
            ((ConfirmDialog.OnConfirmListener) editorFragment).onConfirm(confirmed);
        }
    }

    @Override
    public void onColorThemeChanged(EditorTheme editorTheme) {
        final Fragment editorFragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        if (editorFragment instanceof ColorThemePickerDialog.OnThemeSelectedListener) {
            ((ColorThemePickerDialog.OnThemeSelectedListener) editorFragment).onColorThemeChanged(editorTheme);
        }
    }

    @Override
    public void onLanguagePicked(String language, String fileExtension) {
        final Fragment editorFragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        if (editorFragment instanceof LanguagePickerDialog.OnLanguagePickedListener) {
            ((LanguagePickerDialog.OnLanguagePickedListener) editorFragment).onLanguagePicked(language, fileExtension);
        }
    }

    //--------------------------------------
    // Activity Lifecycle Methods
    //--------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The storage access helper sees every result first. If it consumes one, nothing else here
        // runs.
        if (StorageAccessHelper.getInstance().onActivityResult(requestCode, resultCode, data)) return;
        // Only a successful pick from browseFile is handled here. A cancelled pick or any other
        // request code goes to the superclass.
        if (requestCode == 32 && resultCode == RESULT_OK) {
            LocalFile selectedFile = IntentFiles.fromIntent(data);
            if (selectedFile != null) {
                openFile(selectedFile);
                // The posted event makes onEvent(RecentFilesChanged) reload the drawer. This
                // happens after openFile has tried to add the file to the recent list.
                EventBus.getDefault().post(new RecentFilesChanged());
            } else {
                // IntentFiles could not resolve a file from the returned data.
                ToastUtil.showToastResId(StringIds.errorOpeningFile);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment implementing FabMenuListener consumes the back press by returning true;
        // otherwise default back handling runs.
        final Fragment editorFragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        if (editorFragment instanceof FabMenuListener) {
            if (((FabMenuListener) editorFragment).onBackPressed()) {
                // The fragment handled the back press
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any openFile call so that read results posted by the task are
        // delivered. Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // On first launch the file comes from the intent. After recreation, the file and any
        // pending permission command come from the saved bundle.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            file = IntentFiles.fromIntent(intent);
        } else {
            file = (LocalFile) savedInstanceState.getParcelable("file");
            permissionCommand = savedInstanceState.getInt("permission_result_command");
        }
        if (savedInstanceState != null) {
            // Any failure while reading or casting the saved recent list is ignored. recentFiles
            // then stays null and the drawer is left as it is.
            try {
                recentFiles = (LocalFile[]) savedInstanceState.getParcelableArray("recent_files");
            } catch (Exception ignored) {
            }
        }
        // The drawer must be set up before updateRecentFiles, which reads its menu.
        navigationView = (NavigationView) findViewById(Ids.navigationView);
        navigationView.inflateMenu(StyleIds.navigationMenu);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setBackgroundColor(getActivityHolder().getBackgroundColor());
        // Reloads from FileSettings only on first launch. After recreation the restored array is
        // reused.
        updateRecentFiles(savedInstanceState == null);
        // After recreation the fragment manager restores the container's fragment itself, so
        // nothing is added here.
        if (savedInstanceState == null) {
            if (file != null) {
                openFile(file);
            } else {
                // With no file to open, the container starts with the floating-menu fragment.
                final Fragment menuFragment = new FabMenuFragment();
                getFragmentManager().beginTransaction().add(Ids.fragmentContainer, menuFragment).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread whichever thread the read task posts from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileReadTask.ReadResult result) {
        LocalFile resultFile = result.file;
        // Results for any other file are dropped, such as a read that finishes after the user has
        // opened a different file.
        if (resultFile.equals(file)) {
            if (result.isSuccess()) {
                int size = result.data.size();
                // The hex dump path needs three things: the preference (on by default), a size of
                // at most 1572864 bytes (1.5 MiB), and binary content according to
                // FileReadTask.isBinary. For example, a 2 MiB binary file skips it and falls
                // through to an editor.
                if (Preferences.getInstance().getBoolean("display_hex_dump", true)
                    && size <= 1572864
                    && FileReadTask.isBinary(result.data.toByteArray())) {
                    // Boxed into Byte[] to match HexDumpTask's parameter type. The task runs on
                    // the thread pool and its result returns here as a HexDumpResult event.
                    Byte[] convertedData = ByteUtils.toObjectArray(result.data.toByteArray());
                    new HexDumpTask(file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Byte[][]{convertedData});
                } else if (size >= 17000) {
                    EditorFragment2 editorFragment =
                            EditorFragment2.newInstance(result.file, result.toText(), result.encoding);
                    // Uses commitAllowingStateLoss because the event can arrive after state was
                    // saved, when commit() would throw.
                    getFragmentManager().beginTransaction().replace(Ids.fragmentContainer, editorFragment).commitAllowingStateLoss();
                } else {
                    final Fragment editorFragment = EditorFragment.newInstance(result.file, result.toText(), result.encoding);
                    getFragmentManager().beginTransaction().replace(Ids.fragmentContainer, editorFragment).commitAllowingStateLoss();
                }
            } else {
                // On failure the subtitle is cleared and the menu fragment is shown, with the
                // error text passed as its snackbar_message argument.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(null);
                }
                final Fragment menuFragment = new FabMenuFragment();
                Bundle args = new Bundle();
                args.putString("snackbar_message", getString(StringIds.errorOpeningFile));
                menuFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(Ids.fragmentContainer, menuFragment).commitAllowingStateLoss();
                Log2.e(result.error);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HexDumpTask.HexDumpResult result) {
        // Same guard as for read results: a dump for any file other than the current one is
        // ignored.
        if (result.file.equals(file)) {
            FileInfoFragment fileInfoFragment = FileInfoFragment.newInstance(file, result.lines);
            getFragmentManager().beginTransaction().replace(Ids.fragmentContainer, fileInfoFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Empty marker event posted on EventBus so the activity reloads its recent-file list.
     */
    public static final class RecentFilesChanged {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecentFilesChanged event) {
        updateRecentFiles(true);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionManager sees the result first. If it claims the request, nothing else here
        // runs.
        if (PermissionManager.getInstance().onPermissionsResult(requestCode, permissions, grantResults)) return;
        if (requestCode == 87) {
            // Counts as granted only when exactly one result came back and it is granted, matching
            // the single permission that was requested.
            if (grantResults.length == 1 && //
                grantResults[0] == PERMISSION_GRANTED) {
                // Reruns the action that asked for permission. Each target method checks
                // needsStoragePermission again before going on.
                switch (permissionCommand) {
                    case 1:
                        openFile(file);
                        break;
                    case 2:
                        browseFile();
                        break;
                    case 3:
                        openNewFile();
                        break;
                    default:
                        Log2.info("Received invalid permission result command");
                        break;
                }
            } else {
                // An empty permissions array gives nothing to name, so neither the event nor the
                // snackbar is produced.
                if (permissions.length == 0) return;
                AppLogger.EventBuilder eventBuilder = AppLogger.newEvent("permission_denied");
                eventBuilder.addString("permissions", Arrays.toString(permissions));
                eventBuilder.addString("request_code", Integer.toString(requestCode));
                int actionResId;
                // When no rationale should be shown after a denial, the snackbar action opens app
                // settings and the event marks the denial as permanent. Otherwise the action
                // retries the request.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    actionResId = StringIds.settings;
                    eventBuilder.addString("denied_permanently", "true");
                } else {
                    actionResId = StringIds.retry;
                    eventBuilder.addString("denied_permanently", "false");
                }

                Snackbar snackbar = Snackbar.make(findViewById(Ids.fragmentContainer), StringIds.permissionDenied,
                        Snackbar.LENGTH_LONG);
                ((TextView) snackbar.getView().findViewById(Ids.snackbar_text)).setTextColor(Color.WHITE);
                // Copied into a final local so the anonymous listener can read it.
                final int capturedActionRes = actionResId;
                snackbar.setAction(actionResId, new View.OnClickListener() {
                    // Starts the activity only if the intent is not null
                    public static void safeStartActivity(Activity activity, Intent intent) {
                        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                        if (intent == null) {
                            return;
                        }
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onClick(View v) {
                        // The settings action opens this app's details page in a new task. The
                        // retry action requests again with code 87, which comes back to this
                        // method.
                        if (capturedActionRes == StringIds.settings) {
                            Intent intent =
                                    new Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                            intent.addCategory(CATEGORY_DEFAULT);
                            intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
                            safeStartActivity(TextEditorActivity.this, intent);
                        } else {
                            ActivityCompat.requestPermissions(TextEditorActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, 87);
                        }
                    }
                });
                snackbar.show();
                // The analytics event is sent after the snackbar is shown.
                eventBuilder.send();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putParcelable("file", file);
        outState.putInt("permission_result_command", permissionCommand);
        outState.putParcelableArray("recent_files", recentFiles);
    }

    @Override
    public void onThemeChanged() {
        Fragment fragment = getFragmentManager().findFragmentById(Ids.fragmentContainer);
        // Only EditorFragment is handled; EditorFragment2 and other fragments are left unchanged.
        if (fragment instanceof EditorFragment) {
            CodeEditor codeEditor = (CodeEditor) ((EditorFragment) fragment).findView(Ids.code_editor);
            FileSettings settings = FileSettings.getInstance();
            // Acts only when highlighting is active and the saved theme is the default one. A
            // fresh DefaultTheme replaces the shared EditorThemes.defaultTheme so its colors are
            // rebuilt for the new app theme, and then the text is rehighlighted.
            if (codeEditor.getEditor().getHighlighter() != null //
                && settings.getColorTheme().getId().equals(EditorThemes.defaultTheme.getId())) {
                DefaultTheme darkTheme = new DefaultTheme();
                EditorThemes.defaultTheme = darkTheme;
                codeEditor.setColorTheme(darkTheme.createTheme(this));
                codeEditor.getEditor().rehighlight();
            }
        }
    }
}

/*
 * Shows details of an Android package for a file passed in at creation: icon and label, a launch,
 * info or install button, APK metadata, running-process rows, requested permissions and a storage
 * pie chart. The slow work runs off the main thread in PackageInfoTask, ProcessInfoTask and a
 * package-size query. Each result comes back as an EventBus event, and a main-thread subscriber
 * stores it in a field and then renders it. Storage figures come from PackageStats when the size
 * query succeeds, else from filesystem totals in DiskUsage, else a FailureEvent hides the storage
 * card. Rendered state goes into the instance Bundle, so a recreated fragment redraws from its
 * fields without rerunning the tasks.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core2.AppContext;
import app.icon.CircleIconDrawable;
import app.res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;
import core.framework.app.res.text.TextIcon;
import app.root.RootUtils;
import app.shell.Shell;
import app.theme.ActivityHolder;
import core.framework.app.ui.fragments.BaseFragment;
import app.util.ColorUtils2;
import app.util.ExecutorUtil;
import app.util.IntentFactory;
import app.util.Log2;
import app.util.ScreenUtil;
import app.util.TextUtil;
import shared.lib.app.util.labels.AppLabels;

import com.jrummyapps.android.charts.ChartEntry;
import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.fileproperties.models.AppPermission;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.fileproperties.tasks.PackageInfoTask;
import com.jrummyapps.android.fileproperties.tasks.ProcessInfoTask;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.ScrollPagerHelper;
import com.jrummyapps.android.roottools.commands.UnixCommands;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.storage.StorageChecks;
import com.jrummyapps.android.widget.SimpleDivider;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields are filled by event handlers or restoreState, and each render method returns early while
 * its field is still null. Event order therefore only decides when a section appears.
 */
public class AppDetailsFragment extends BaseFragment {

    /**
     * Accumulates metadata rows from every ProcessInfoEvent; reset to null after the processes are
     * killed.
     */
    ArrayList<FileMeta> processMetadata;
    /**
     * Process names gathered alongside processMetadata; the kill button iterates them.
     */
    ArrayList<String> processNames;
    /**
     * File given to newInstance, read back from the arguments in onViewCreated; also used for the
     * disk-usage fallback.
     */
    LocalFile file;
    PackageInfo packageInfo;
    /**
     * Null means the package has no launchable activity, and the button falls back to app info or
     * install.
     */
    Intent launcherIntent;
    boolean isInstalled;
    /**
     * Set only on a fresh start so onDestroy can cancel it; stays null after a restore.
     */
    private PackageInfoTask infoTask;
    private ArrayList<AppPermission> permissions;
    private ArrayList<FileMeta> apkMetadata;
    private PackageStats packageStats;
    /**
     * Only set by the fallback path in queryPackageStats when the PackageStats query reports
     * failure.
     */
    private DiskUsage diskUsage;
    /**
     * True once a FailureEvent arrives; saved so a restored fragment keeps the storage card hidden
     * instead of redrawing empty charts.
     */
    private boolean hideChart;


    /**
     * Builds one two-column row: a fixed 120dp single-line label from data.value, then data.detail
     * parsed as HTML. The 16dp gap is applied as left padding on the value cell, not as a margin
     * on the label.
     */
    private void addMetaRow(TableLayout table, FileMeta data) {
        int labelWidth = ScreenUtil.dpToPx(120.0f);
        int labelMarginRight = ScreenUtil.dpToPx(16.0f);
        int padding = ScreenUtil.dpToPx(6.0f);
        TableRow row = new TableRow(getActivity());
        TextView label = new TextView(getActivity());
        label.setLayoutParams(new TableRow.LayoutParams(labelWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setSingleLine(true);
        label.setText(data.value);
        label.setPadding(0, padding, 0, padding);
        row.addView(label);
        TextView value = new TextView(getActivity());
        value.setPadding(labelMarginRight, padding, 0, padding);
        //noinspection deprecation
        value.setText(Html.fromHtml(data.detail));
        row.addView(value);
        table.addView(row);
    }

    /**
     * Returns false and leaves the table untouched when the list is null or, after optional
     * filtering, empty. Filtering removes entries with empty detail from the caller's own list, so
     * the field passed in shrinks too. Otherwise the table is cleared and fully rebuilt, so
     * repeated calls do not duplicate rows.
     */
    private boolean populateMetaTable(int table, List<FileMeta> metadata, boolean removeNullData) {
        if (metadata == null) {
            return false;
        }
        if (removeNullData) {
            Iterator<FileMeta> it = metadata.iterator();
            while (it.hasNext()) {
                if (TextUtils.isEmpty(it.next().detail)) {
                    it.remove();
                }
            }
        }
        if (metadata.isEmpty()) {
            return false;
        }
        TableLayout metaTable = (TableLayout) findView(table);
        metaTable.removeAllViews();
        for (FileMeta data : metadata) {
            addMetaRow(metaTable, data);
        }
        return true;
    }

    /**
     * The fraction is truncated, not rounded: 512 of 1024 gives "50%", 999 of 1000 gives "99%",
     * and 5 of 1000 falls under 0.01 and gives "< 1%". A zero total returns "0%" to avoid dividing
     * by zero.
     */
    private String formatPercent(long used, long total) {
        if (total == 0) {
            return "0%";
        } else {
            float percentUsed = used * 1.0f / total;
            return percentUsed < 0.01f
                    ? "< 1%"
                    : String.format(Locale.ENGLISH, "%d%%", ((int) (percentUsed * 100)));
        }
    }

    private void loadApkHeader() {
        if (packageInfo == null) return;
        // Picasso loads the icon from a URI with an apk: scheme and the installed or standalone
        // APK path.
        Uri uri = Uri.parse("apk:" + packageInfo.applicationInfo.sourceDir);
        ImageView apkBadge = (ImageView) findView(ViewIds.app_icon);
        Picasso.with(getActivity()).load(uri).into(apkBadge);
        String appName = AppLabels.getInstance().getLabel(packageInfo.applicationInfo);
        ((TextView) findView(ViewIds.app_name)).setText(appName);
    }

    private void showApkMetadata() {
        if (apkMetadata == null || apkMetadata.isEmpty()) return;
        TableLayout infoTable = (TableLayout) findView(ViewIds.apk_info_table);
        if (infoTable.getVisibility() == View.GONE) {
            infoTable.setVisibility(View.VISIBLE);
            findView(ViewIds.apk_info_header).setVisibility(View.VISIBLE);
        }
        populateMetaTable(ViewIds.apk_info_table, apkMetadata, false);
    }

    /**
     * Picks one of three states: open the launcher intent, show system app details for an
     * installed package, or start installing the APK at sourceDir. The listener reads the fields
     * when clicked, so later field changes take effect without rebinding.
     */
    private void updateLauncherButton() {
        Button button = (Button) findView(ViewIds.launch_button);
        if (launcherIntent == null) {
            button.setText(isInstalled ? StringResources.app_info : StringResources.install);
        } else {
            button.setText(StringResources.open);
        }
        button.setEnabled(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (launcherIntent != null) {
                    try {
                        // If the launcher intent no longer resolves, the catch falls back to the
                        // app details screen.
                        startActivity(launcherIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(IntentFactory.newAppDetailsIntent(packageInfo.packageName));
                    }
                } else if (isInstalled) {
                    startActivity(IntentFactory.newAppDetailsIntent(packageInfo.packageName));
                } else {
                    startActivity(IntentFactory.newInstallIntent(packageInfo.applicationInfo.sourceDir));
                }
            }
        });
    }

    /**
     * Draws the fallback chart from filesystem totals. With DiskUsage as posted by
     * queryPackageStats, dataBytes holds free bytes and usedBytes is total minus free. Example: 32
     * GB total, 12 GB free and a 50 MB APK gives slices of 50 MB, 12 GB and 20 GB minus 50 MB.
     */
    private void updateDiskChart() {
        if (diskUsage == null) return;

        ActivityHolder activity = ActivityHolder.of(getActivity());
        int primaryColor = activity.getPrimaryColor();
        int secondaryColor = activity.getAccentColor();
        int tertiaryColor = activity.getSecondaryColor();

        //
        // in case the secondary and primary colors are the same
        //
        if (primaryColor == secondaryColor) {
            primaryColor = ColorUtils2.darken(primaryColor, 0.8f);
        }

        ChartEntry appEntry = new ChartEntry(diskUsage.appBytes, primaryColor);
        ChartEntry dataEntry = new ChartEntry(diskUsage.dataBytes, secondaryColor);
        ChartEntry freeEntry = new ChartEntry(diskUsage.usedBytes - diskUsage.appBytes, tertiaryColor);

        setStorageRow(ViewIds.app_size_text, getString(StringResources.app), diskUsage.appBytes, diskUsage.totalBytes, primaryColor);
        // This row is labelled with the free string and shows dataBytes, which holds free bytes in
        // the fallback.
        setStorageRow(ViewIds.data_size_text, getString(StringResources.free), diskUsage.dataBytes, diskUsage.totalBytes, secondaryColor);
        // The third slice is used space minus the APK, labelled with the other string, so the
        // three slices together cover the whole volume.
        setStorageRow(ViewIds.cache_size_text, getString(StringResources.other), diskUsage.usedBytes - diskUsage.appBytes, diskUsage.totalBytes, tertiaryColor);

        // The spinner is hidden only after slices are added, so it covers the chart until data is
        // ready.
        ProgressBar pb = (CircularProgressBar) findView(ViewIds.chart_progress);
        PieChart chart = (PieChart) findView(ViewIds.pie_chart);
        chart.clearChart();
        chart.addPieSlice(appEntry);
        chart.addPieSlice(dataEntry);
        chart.addPieSlice(freeEntry);

        chart.setVisibility(View.VISIBLE);
        chart.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
    }

    /**
     * Sums internal and external PackageStats fields into three groups and draws them. Example:
     * code 10 MB, external code 0 and OBB 5 MB gives app 15 MB; cache 2+1 gives 3 MB; data 20 MB;
     * the total of 38 MB makes the app row "39%" (0.394 truncated).
     */
    private void updateStorageChart() {
        if (packageStats == null) return;

        final long codeSize = packageStats.codeSize + packageStats.externalCodeSize;
        final long appSize = codeSize + packageStats.externalObbSize;
        final long cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
        final long dataSize = packageStats.dataSize + packageStats.externalDataSize + packageStats.externalMediaSize;
        final long totalSize = appSize + cacheSize + dataSize;

        ActivityHolder activity = ActivityHolder.of(getActivity());
        int primaryColor = activity.getPrimaryColor();
        int secondaryColor = activity.getAccentColor();
        int tertiaryColor = activity.getSecondaryColor();

        //
        // in case the secondary and primary colors are the same
        //
        if (primaryColor == secondaryColor) {
            primaryColor = ColorUtils2.darken(primaryColor, 0.8f);
        }

        ChartEntry appEntry = new ChartEntry(appSize, primaryColor);
        ChartEntry dataEntry = new ChartEntry(dataSize, secondaryColor);
        ChartEntry cacheEntry = new ChartEntry(cacheSize, tertiaryColor);

        setStorageRow(ViewIds.app_size_text, getString(StringResources.app), appSize, totalSize, primaryColor);
        setStorageRow(ViewIds.data_size_text, getString(StringResources.data), dataSize, totalSize, secondaryColor);
        setStorageRow(ViewIds.cache_size_text, getString(StringResources.cache), cacheSize, totalSize, tertiaryColor);

        View storageContainer = findView(ViewIds.storage_buttons);
        Button clearCache = (Button) findView(ViewIds.clear_cache_button);
        Button clearData = (Button) findView(ViewIds.clear_data_button);
        // Listeners are rebound on every stats update, and each click handler reads packageInfo
        // when it runs.
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // With an su binary present, cache folders are deleted directly. Without one, the
                // user is sent to the system app details screen to clear them by hand.
                if (RootUtils.hasSuBinary()) {
                    ExecutorUtil.execute(new Runnable() {
                        @Override public void run() {
                            try {
                                // A package context exposes the target app's own cache paths. If
                                // the package cannot be found, the catch swallows it and no
                                // refresh is posted.
                                Context packageContext = getActivity().createPackageContext(packageInfo.packageName, 0);
                                List<File> cacheDirs = new ArrayList<>();
                                cacheDirs.add(packageContext.getCacheDir());
                                cacheDirs.add(packageContext.getExternalCacheDir());
                                // getExternalCacheDirs exists from KitKat on and can list
                                // secondary storage. Its first entry may repeat
                                // getExternalCacheDir, and null entries are skipped below.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    File[] externalCacheDirs = packageContext.getExternalCacheDirs();
                                    if (externalCacheDirs != null) {
                                        Collections.addAll(cacheDirs, externalCacheDirs);
                                    }
                                }
                                for (File cacheDir : cacheDirs) {
                                    if (cacheDir != null) {
                                        UnixCommands.deleteFile(cacheDir);
                                    }
                                }
                                // The stats query runs again on the main thread, so the resulting
                                // PackageStats event redraws the chart and button states after
                                // deletion.
                                AppContext.getMainHandler().post(new Runnable() {
                                    @Override public void run() {
                                        queryPackageStats();
                                    }
                                });
                            } catch (PackageManager.NameNotFoundException ignored) {
                            }
                        }
                    });
                } else {
                    startActivity(IntentFactory.newAppDetailsIntent(packageInfo.packageName));
                }
            }
        });
        clearData.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (RootUtils.hasSuBinary()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs pm clear for the package through a root shell on a plain
                            // thread, then re-queries sizes from the main thread to refresh the
                            // chart.
                            Shell.ROOT.run("pm clear " + packageInfo.packageName);
                            AppContext.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    queryPackageStats();
                                }
                            });
                        }
                    }).start();
                } else {
                    startActivity(IntentFactory.newAppDetailsIntent(packageInfo.packageName));
                }
            }
        });

        storageContainer.setVisibility(View.VISIBLE);
        // The buttons are enabled only when there is something to clear: a zero cache or data size
        // leaves them disabled.
        clearCache.setEnabled(cacheSize > 0);
        clearData.setEnabled(dataSize > 0);

        ProgressBar pb = (CircularProgressBar) findView(ViewIds.chart_progress);
        PieChart chart = (PieChart) findView(ViewIds.pie_chart);
        chart.clearChart();
        chart.addPieSlice(appEntry);
        chart.addPieSlice(dataEntry);
        chart.addPieSlice(cacheEntry);

        chart.setVisibility(View.VISIBLE);
        chart.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
    }

    /**
     * Inflates one row per permission with a colour bar for its protection level. Rows are
     * appended to the container without clearing it first.
     */
    private void showPermissions() {
        if (permissions != null && !permissions.isEmpty()) {

            SimpleDivider permissionsDivider = (SimpleDivider) findView(ViewIds.permissions_divider);
            LinearLayout permissionsContainer = (LinearLayout) findView(ViewIds.permissions_container);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (AppPermission ap : permissions) {
                View permissionRow = inflater.inflate(LayoutIds.item_permission, permissionsContainer, false);
                View permissionLevel = permissionRow.findViewById(ViewIds.permission_level);
                TextView permissionName = (TextView) permissionRow.findViewById(ViewIds.permission_name);
                TextView permissionDescription = (TextView) permissionRow.findViewById(ViewIds.permission_description);

                // Set the permission level color
                int protectionLevel = ap.permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
                // Match on the base protection level, ignoring flag bits: dangerous and signature
                // get their own colours, and every other value gets the third colour.
                if (protectionLevel == PermissionInfo.PROTECTION_DANGEROUS) {
                    permissionLevel.setBackgroundColor(0xffff4444);
                } else if (protectionLevel == PermissionInfo.PROTECTION_SIGNATURE) {
                    permissionLevel.setBackgroundColor(0xff2196f3);
                } else {
                    permissionLevel.setBackgroundColor(0xff99cc00);
                }

                // Labels of 28 or more characters are marked selected, which a TextView needs
                // before marquee scrolling can run.
                if (ap.label.length() >= 28) {
                    permissionName.setSelected(true);
                }
                permissionName.setText(TextUtil.capitalize(ap.label));
                permissionDescription.setText(ap.description);
                permissionsContainer.addView(permissionRow);
            }

            permissionsDivider.setVisibility(View.VISIBLE);
            permissionsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the process table, dropping rows with empty detail, and wires the kill button. Called
     * after every ProcessInfoEvent, so the table is rebuilt from the accumulated list each time.
     */
    private void showProcessMetadata() {
        if (processMetadata != null && !processMetadata.isEmpty()) {
            final TableLayout processTable = (TableLayout) findView(ViewIds.process_table);
            final View processHeader = findView(ViewIds.process_header);
            if (processTable.getVisibility() == View.GONE) {
                processTable.setVisibility(View.VISIBLE);
                processHeader.setVisibility(View.VISIBLE);
            }
            populateMetaTable(ViewIds.process_table, processMetadata, true);
            Button killProcess = (Button) findView(ViewIds.kill_process_button);
            killProcess.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ActivityManager activityManager =
                            (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    // killBackgroundProcesses is asked to stop each collected process name; the
                    // result is not checked.
                    for (String processName : processNames) {
                        activityManager.killBackgroundProcesses(processName);
                    }
                    // Clears the table and state, then starts a new ProcessInfoTask; events from
                    // any process still running will refill the table and re-enable the button.
                    processTable.removeAllViews();
                    processHeader.setVisibility(View.GONE);
                    processTable.setVisibility(View.GONE);
                    processMetadata = null;
                    processNames = null;
                    v.setEnabled(false);
                    new Thread(new ProcessInfoTask(packageInfo.packageName)).start();
                }
            });
            killProcess.setEnabled(true);
        }
    }

    /**
     * The file is stored under the "file" key, which onViewCreated reads back; this is the
     * intended way to create the fragment.
     */
    public static AppDetailsFragment newInstance(LocalFile file) {
        AppDetailsFragment fragment = new AppDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("file", file);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets one legend row: a 32dp circle showing the percentage, the upper-cased type in bold,
     * padding characters, and the formatted size.
     */
    private void setStorageRow(int id, String type, long used, long total, int color) {
        TextIcon chartLabel = new TextIcon(getActivity(), formatPercent(used, total)).build(0);
        ShapeDrawable drawable = new CircleIconDrawable(chartLabel, color, Color.WHITE);
        int height = ScreenUtil.dpToPx(32.0f);
        int width = ScreenUtil.dpToPx(32.0f);
        drawable.setBounds(0, 0, width, height);
        TextView text = (TextView) findView(id);
        // The loop runs len+1 times, padding shorter labels so the sizes line up: "App" gets 3
        // characters and "Cache" gets 1. Types of six or more characters get none.
        int len = 5 - type.length();
        String space = "";
        for (int i = 0; i <= len; i++) {
            space += "A";
        }
        int textColor = ActivityHolder.of(getActivity()).getTextColor();
        // Masks off alpha so the theme text colour prints as a six-digit hex value for the HTML
        // font tag.
        String textColorHex = String.format("#%06X", 0xFFFFFF & textColor);
        String usedFormat = Formatter.formatFileSize(getActivity(), used);
        //noinspection deprecation
        text.setText(Html.fromHtml("<strong>" + type.toUpperCase() + "<font color='" + textColorHex + "'>" + space + "</font></strong>" + usedFormat));
        text.setCompoundDrawables(drawable, null, null, null);
        text.setVisibility(View.VISIBLE);
    }

    /**
     * Calls PackageManager's getPackageSizeInfo through reflection; the observer callback posts
     * its result over EventBus. Success posts PackageStats. Failure falls back to statistics for
     * the file's mount point, and any exception there or in the reflective call posts
     * FailureEvent. Subscribers use ThreadMode.MAIN, so EventBus delivers on the main thread
     * wherever the callback runs.
     */
    void queryPackageStats() {
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            Method getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfoMethod.invoke(packageManager, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    if (succeeded) {
                        EventBus.getDefault().post(pStats);
                    } else {
                        try {
                            MountPoint sdcard = MountPoint.fromPath(file.path);
                            String mountPointPath = sdcard.getMountPath();
                            // A root mount point is swapped for /system before statistics are read
                            // through StatFs.
                            if (mountPointPath.equals("/")) {
                                mountPointPath = "/system";
                            }
                            StatFs stat = new StatFs(mountPointPath);
                            long appBytes = file.length();
                            long freeBytes = StorageChecks.getAvailableBytes(stat);
                            long totalBytes = StorageChecks.getTotalBytes(stat);
                            // Arguments map to appBytes, dataBytes, totalBytes and usedBytes, so
                            // dataBytes receives the free byte count.
                            EventBus.getDefault().post(new DiskUsage(appBytes, freeBytes, totalBytes, totalBytes - freeBytes));
                        } catch (Exception e) {
                            EventBus.getDefault().post(new FailureEvent());
                        }
                    }
                }
            });
        } catch (Exception e) {
            EventBus.getDefault().post(new FailureEvent());
            Log2.e(e);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists, so events posted before onViewCreated still reach the
        // handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_app_details, container, false);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The task is cancelled only when the activity is finishing or destroyed. A fragment torn
        // down while its activity lives on leaves the task running.
        if (getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
            if (infoTask != null) {
                infoTask.cancel();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(PackageStats packageStats) {
        this.packageStats = packageStats;
        updateStorageChart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(DiskUsage diskUsage) {
        this.diskUsage = diskUsage;
        updateDiskChart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(FailureEvent failureEvent) {
        hideChart = true;
        findView(ViewIds.storage_title).setVisibility(View.GONE);
        findView(ViewIds.storage_card).setVisibility(View.GONE);
    }

    /**
     * Package info arrives first in the chain: it starts the process scan and the size query, both
     * of which need the package name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(PackageInfoTask.PackageInfoEvent packageInfoEvent) {
        packageInfo = packageInfoEvent.packageInfo;
        new Thread(new ProcessInfoTask(packageInfo.packageName)).start();
        loadApkHeader();
        queryPackageStats();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(PackageInfoTask.LaunchIntentEvent launchIntentEvent) {
        launcherIntent = launchIntentEvent.intent;
        isInstalled = launchIntentEvent.launched;
        updateLauncherButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(PackageInfoTask.MetaListEvent metaListEvent) {
        apkMetadata = metaListEvent.metas;
        showApkMetadata();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(PackageInfoTask.MetaEvent metaEvent) {
        // Incremental rows are skipped when an equal entry is already present, which prevents
        // duplicates. This relies on a MetaListEvent having set apkMetadata earlier.
        if (!apkMetadata.contains(metaEvent.meta)) {
            addMetaRow((TableLayout) findView(ViewIds.apk_info_table), metaEvent.meta);
            apkMetadata.add(metaEvent.meta);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(PackageInfoTask.PermissionsEvent permissionsEvent) {
        permissions = permissionsEvent.permissions;
        showPermissions();
    }

    /**
     * Each event carries one process; its name and rows are appended and the whole table is
     * rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(ProcessInfoTask.ProcessInfoEvent processEvent) {
        if (processMetadata == null) {
            processMetadata = new ArrayList<>();
        }
        if (processNames == null) {
            processNames = new ArrayList<>();
        }
        processNames.add(processEvent.processName);
        processMetadata.addAll(processEvent.metas);
        showProcessMetadata();
    }

    /**
     * Keys here must match those read in restoreState. Null fields are stored as null and skipped
     * again when rendering.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("apk_info", packageInfo);
        outState.putParcelableArrayList("permissions", permissions);

        outState.putParcelable("package_stats", packageStats);
        outState.putParcelable("disk_usage", diskUsage);
        outState.putBoolean("hide_chart", hideChart);

        outState.putParcelable("launcher_intent", launcherIntent);
        outState.putBoolean("is_installed_package", isInstalled);
        outState.putParcelableArrayList("apk_metadata", apkMetadata);

        outState.putParcelableArrayList("process_metadata", processMetadata);
        outState.putStringArrayList("process_names", processNames);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        file = getArguments().getParcelable("file");
        ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(ViewIds.scroll_view);
        ScrollPagerHelper.registerScrollView(getActivity(), scrollView, null);
        // Only a fresh start runs PackageInfoTask; a restore redraws from saved fields, and no
        // task is started.
        if (savedInstanceState == null) {
            infoTask = new PackageInfoTask(file);
            ExecutorUtil.execute(infoTask);
        } else {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Reloads every saved field, then calls each render method; each returns early on null, so
     * partially loaded state is fine. Both chart methods run, but only the one whose source field
     * was saved draws anything.
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            packageInfo = savedInstanceState.getParcelable("apk_info");
            permissions = savedInstanceState.getParcelableArrayList("permissions");
            packageStats = savedInstanceState.getParcelable("package_stats");
            diskUsage = savedInstanceState.getParcelable("disk_usage");

            hideChart = savedInstanceState.getBoolean("hide_chart");
            launcherIntent = savedInstanceState.getParcelable("launcher_intent");
            isInstalled = savedInstanceState.getBoolean("is_installed_package");
            apkMetadata = savedInstanceState.getParcelableArrayList("apk_metadata");
            processMetadata = savedInstanceState.getParcelableArrayList("process_metadata");
            processNames = savedInstanceState.getStringArrayList("process_names");

            loadApkHeader();
            showPermissions();
            updateLauncherButton();
            showApkMetadata();
            showProcessMetadata();
            if (!hideChart) {
                updateStorageChart();
                updateDiskChart();
            } else {
                findView(ViewIds.storage_title).setVisibility(View.GONE);
                findView(ViewIds.storage_card).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marker event with no data, posted when storage figures cannot be obtained.
     */
    private static final class FailureEvent {

        FailureEvent() {
        }
    }

    /**
     * Holds filesystem totals for the fallback chart. It is Parcelable so it survives
     * onSaveInstanceState.
     */
    private static final class DiskUsage implements Parcelable {

        final long appBytes;
        final long dataBytes;
        final long totalBytes;
        final long usedBytes;

        public DiskUsage(long appBytes, long dataBytes, long totalBytes, long usedBytes) {
            this.appBytes = appBytes;
            this.dataBytes = dataBytes;
            this.totalBytes = totalBytes;
            this.usedBytes = usedBytes;
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the read order in the Parcel constructor, or the fields come back
         * swapped.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(appBytes);
            dest.writeLong(dataBytes);
            dest.writeLong(totalBytes);
            dest.writeLong(usedBytes);
        }

        protected DiskUsage(Parcel in) {
            appBytes = in.readLong();
            dataBytes = in.readLong();
            totalBytes = in.readLong();
            usedBytes = in.readLong();
        }

        public static final Creator<DiskUsage> CREATOR = new Creator<DiskUsage>() {
            @Override public DiskUsage createFromParcel(Parcel source) {
                return new DiskUsage(source);
            }

            @Override public DiskUsage[] newArray(int size) {
                return new DiskUsage[size];
            }
        };
    }
}

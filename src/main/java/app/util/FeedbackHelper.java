/*
 * Assembles a support email that can carry a device/app info text file and a logcat dump, both
 * written under a bugreport folder in the external cache directory. A Builder captures the
 * activity, address and flags. send builds the intent on a pool thread, narrows it to apps that
 * handle mailto links, and grants them read access to the attachment URIs on API 24+. It then
 * starts a chooser on the main thread, but only if the activity is still alive. clearReports
 * deletes the same folder.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.WorkerThread;
import androidx.core.content.PermissionChecker;

import app.core2.AppContext;
import app.root.RootUtils;
import app.shell.Shell;

import com.jrummyapps.android.files.LocalFile;
import com.safedk.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackHelper {

    /**
     * Default email subject, built once at class load from the application package name.
     */
    static final String TAG = String.format("[BUG_REPORT][%s]", AppContext.getApplication().getPackageName());
    /**
     * Every report file is written under this directory, and clearReports removes the whole tree.
     */
    static final File REPORT_DIR = new File(AppContext.getApplication().getExternalCacheDir(), "bugreport");

    /**
     * A weak reference, so the background task does not keep a closed activity alive.
     * onPostExecute checks that it is still present and not finishing before starting anything.
     */
    final WeakReference<Activity> activityRef;

    private final String email;
    private final String body;
    private final boolean includeLogcat;
    private final boolean includeInfo;
    private final String subject;

    FeedbackHelper(Builder builder) {
        activityRef = new WeakReference<Activity>(builder.activity);
        email = builder.email;
        includeLogcat = builder.includeLogcat;
        includeInfo = builder.includeInfo;
        subject = builder.subject;
        // The email body is taken from the builder's recipient field.
        body = builder.recipient;
    }

    /**
     * On the main looper, deletion runs on a new thread to keep file I/O off the UI thread. On any
     * other thread it runs inline, so the call returns only after deletion finishes.
     */
    public static void clearReports() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FileStreams.deleteRecursively(REPORT_DIR);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    /**
     * Reads android.os.Build's public static final fields by reflection, sorted case-insensitively
     * by name. The LinkedHashMap keeps that order. Only String, String[], long and boolean fields
     * get a value; any other type stays null and is dropped.
     */
    public static Map<String, String> collectBuildInfo() {
        Field[] fields = Build.class.getDeclaredFields();
        Arrays.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(final Field field1, final Field field2) {
                return field1.getName().compareToIgnoreCase(field2.getName());
            }
        });
        final Map<String, String> info = new LinkedHashMap<>();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            // Only constants are reported; fields that are non-public, non-static or non-final are
            // skipped.
            if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers) || !Modifier.isFinal(modifiers))
                continue;
            if (field.getName().equals("IS_DEBUGGABLE")) continue;
            String value = null;
            try {
                if (String.class.isAssignableFrom(field.getType())) {
                    value = (String) field.get(null);
                } else if (String[].class.isAssignableFrom(field.getType())) {
                    // Arrays.toString yields "[a, b]"; stripping the brackets leaves "a, b".
                    value = Arrays.toString((String[]) field.get(null));
                    if (value.startsWith("[") && value.endsWith("]")) {
                        value = value.substring(1, value.length() - 1);
                    }
                } else if (long.class.isAssignableFrom(field.getType())) {
                    // field.get boxes the primitive as Long or Boolean, which is why these casts
                    // work.
                    value = Long.toString((Long) field.get(null));
                } else if (boolean.class.isAssignableFrom(field.getType())) {
                    value = Boolean.toString((Boolean) field.get(null));
                }
            } catch (final Exception e) {
                // A reflection failure drops only this field; the loop goes on with the next one.
                continue;
            }
            // Empty values and the literal "unknown" are left out. Underscores become spaces, e.g.
            // SUPPORTED_ABIS becomes "SUPPORTED ABIS".
            if (!TextUtils.isEmpty(value) && !value.equals("unknown"))
                info.put(field.getName().replaceAll("_", " "), value);
        }
        return info;
    }

    /**
     * Order in the map is app identity, then display metrics, then every reported Build field
     * appended after them.
     */
    public static Map<String, String> collectAppInfo() {
        Map<String, String> info = new LinkedHashMap<>();

        PackageManager manager = AppContext.getApplication().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Looking up the app's own package should not fail, so a failure becomes an unchecked
            // exception instead of a partial map.
            packageInfo = manager.getPackageInfo(AppContext.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // this should not happen
            throw new RuntimeException("What a terrible failure");
        }

        DisplayMetrics metrics = AppContext.getApplication().getResources().getDisplayMetrics();

        info.put("App name", packageInfo.applicationInfo.loadLabel(manager).toString());
        info.put("Package name", AppContext.getApplication().getPackageName());
        info.put("Version name", packageInfo.versionName);
        info.put("Version code", Integer.toString(packageInfo.versionCode));
        // Height is written before width.
        info.put("Resolution", metrics.heightPixels + "" + metrics.widthPixels);
        // For example, a densityDpi of 480 gives "480dpi (" followed by the density name and ")".
        info.put("Density", metrics.densityDpi + "dpi" + " (" + DensityUtil.getDensityName() + ")");

        info.putAll(collectBuildInfo());

        return info;
    }

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    @WorkerThread
    private LocalFile writeInfoFile() throws IOException {
        REPORT_DIR.mkdirs();
        LocalFile infoFile = new LocalFile(REPORT_DIR, "info.txt");
        Map<String, String> map = collectAppInfo();
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuilder.append(entry.getKey());
            stringBuilder.append(": ");
            stringBuilder.append(entry.getValue());
            stringBuilder.append('\n');
        }
        // Any report left from an earlier run is removed before the new one is written.
        if (infoFile.exists()) {
            infoFile.delete();
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(infoFile));
            writer.write(stringBuilder.toString());
        } catch (IOException ignored) {
        } finally {
            IoUtils.closeQuietly(writer);
        }
        return infoFile;
    }

    @WorkerThread
    private LocalFile writeLogcatFile() throws IOException {
        REPORT_DIR.mkdirs();
        LocalFile logFile = new LocalFile(REPORT_DIR, "logcat.txt");

        if (PermissionChecker.checkSelfPermission(AppContext.getApplication(), "android.permission.READ_LOGS") == PackageManager.PERMISSION_GRANTED) {

            // -d dumps the current buffer and exits, so the output stream ends and the copy
            // finishes.
            Process exec = Runtime.getRuntime().exec("logcat -d");
            BufferedInputStream in = new BufferedInputStream(exec.getInputStream());
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(logFile));

            IoUtils.copy(in, out);

            // An IOException during the copy propagates to buildEmailIntent, which logs it and
            // leaves out the log attachment.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        } else if (RootUtils.hasSuBinary()) {
            // without READ_LOGS, let a root shell write the log file
            Shell.SU.run(String.format("logcat -d -f \"%s\"", logFile));
        }
        return logFile;
    }

    @WorkerThread
    Intent buildEmailIntent() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("message/rfc822");

        ArrayList<Uri> attachments = new ArrayList<>();

        if (includeLogcat) {
            try {
                LocalFile logFile = writeLogcatFile();
                if (logFile.exists() && logFile.canRead()) attachments.add(logFile.getUri());
            } catch (IOException e) {
                Log2.e(e);
            }
        }

        if (includeInfo) {
            try {
                LocalFile infoFile = writeInfoFile();
                if (infoFile.exists() && infoFile.canRead()) attachments.add(infoFile.getUri());
            } catch (IOException e) {
                Log2.e(e);
            }
        }

        // The EXTRA_STREAM list is always set, even when it is empty.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        return intent;
    }

    public void send() {
        new AsyncTask<Void, Void, Intent>() {
            public void startActivityIfPresent(Activity activity, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                activity.startActivity(intent);
            }

            @Override
            protected Intent doInBackground(Void... params) {
                Intent intent = buildEmailIntent();
                // Build an Intent that should resolve to only email clients (to filter other apps)
                Intent resolverIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                PackageManager packageManager = AppContext.getApplication().getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(resolverIntent, 0);
                if (!activities.isEmpty()) {
                    List<Intent> targetIntents = new ArrayList<>();

                    for (ResolveInfo info : activities) {
                        String packageName = info.activityInfo.packageName;
                        Intent targetIntent = new Intent(intent);
                        targetIntent.setPackage(packageName);
                        // Every copy carries the same attachment list, since each target is built
                        // from the same intent.
                        ArrayList<Parcelable> attachments = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            for (Parcelable uri : attachments) {
                                AppContext.getApplication().grantUriPermission(packageName, (Uri) uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                        targetIntents.add(targetIntent);
                    }

                    // The last target becomes the chooser's main intent and the rest go in
                    // EXTRA_INITIAL_INTENTS. Removing it from the list keeps it from appearing
                    // twice, and the chooser then offers only the matched email apps.
                    intent = Intent.createChooser(targetIntents.remove(targetIntents.size() - 1), null);
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[targetIntents.size()]));
                }

                return intent;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    try {
                        startActivityIfPresent(activity, intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showToast(e.getLocalizedMessage());
                        Log2.e(e);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Defaults are the support address, both attachments switched on, and TAG as the subject. Only
     * the address has a setter; the other fields are package-private.
     */
    public static final class Builder {

        final Activity activity;
        String email = ResourceStrings.getSupportEmail();
        boolean includeLogcat = true;
        boolean includeInfo = true;
        String subject = TAG;
        String recipient;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public FeedbackHelper build() {
            return new FeedbackHelper(this);

        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }
    }
}

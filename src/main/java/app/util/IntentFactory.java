package app.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.jrummyapps.android.files.LocalFile;

/**
 * Intents that leave the app: web pages, the store page, app details and package install.
 */
public class IntentFactory {

    public static Intent webIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent playStoreIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    public static Intent newAppDetailsIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }

    public static Intent newInstallIntent(String apkPath) {
        // The read grant lets the app that handles the intent open the file's Uri.
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(new LocalFile(apkPath).getUri(), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}

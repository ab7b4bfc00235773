/*
 * Loads this app's PackageInfo once, with flags 0, on first read.
 */
package app.core2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final class PackageInfoHolder {
    static final PackageInfo packageInfo;

    static {
        try {
            PackageManager pm = AppContext.getApplication().getPackageManager();
            packageInfo = pm.getPackageInfo(AppContext.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown during class initialization, this surfaces as ExceptionInInitializerError on
            // first use and NoClassDefFoundError afterwards.
            throw new RuntimeException();
        }
    }
}

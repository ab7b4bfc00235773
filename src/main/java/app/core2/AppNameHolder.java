/*
 * Computes the app's display label once, from package info, on first access.
 */
package app.core2;

final class AppNameHolder {
    static final String appName =
            AppContext.getPackageInfo().applicationInfo.loadLabel(AppContext.getApplication().getPackageManager()).toString();
}

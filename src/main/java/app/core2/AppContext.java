/*
 * Keeps the process Application in a static field and exposes it, its name, its package info and a
 * main-thread Handler. Each getter reads a holder class whose static field is computed on first
 * access, so nothing is resolved until it is first needed.
 */
package app.core2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Handler;

import androidx.annotation.NonNull;

public class AppContext extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    /**
     * Unchecked cast: a wrong type parameter fails at the caller's assignment, and the result is
     * null before init runs.
     */
    public static <T extends Application> T getStoredApplication() {
        return (T) application;
    }

    @NonNull
    public static String getAppName() {
        return AppNameHolder.appName;
    }

    public static Application getApplication() {
        return ApplicationHolder.application;
    }

    public static Handler getMainHandler() {
        return MainHandlerHolder.handler;
    }

    @NonNull
    public static PackageInfo getPackageInfo() {
        return PackageInfoHolder.packageInfo;
    }

    public static void init(@NonNull Application application) {
        // Only the first application passed in is stored and monitored
        if (AppContext.application == null) {
            AppContext.application = application;
            ActivityMonitor.install(application);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }
}

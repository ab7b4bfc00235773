/*
 * Remembers the latest activity to be created, started or resumed, shared process-wide through one
 * instance. install creates it once; its constructor registers a listener whose three callbacks
 * all call setCurrentActivity, and getCurrentActivity reads the result.
 */
package app.core2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ActivityMonitor {
    /**
     * Volatile so the double-checked creation in install publishes a fully built object to other
     * threads.
     */
    private static volatile ActivityMonitor instance = null;
    private final LifecycleRegistrar lifecycleRegistrar;
    /**
     * Weak so tracking never keeps a finished activity alive.
     */
    private WeakReference<Activity> currentActivity;

    private ActivityMonitor(@NonNull Application application) {
        lifecycleRegistrar = new LifecycleRegistrar(application);
        lifecycleRegistrar.register(new LifecycleRegistrar.LifecycleListener() {
            @Override
            public void onCreated(Activity activity, Bundle savedInstanceState) {
                setCurrentActivity(activity);
            }

            @Override
            public void onStarted(Activity activity) {
                setCurrentActivity(activity);
            }

            @Override
            public void onResumed(Activity activity) {
                setCurrentActivity(activity);
            }
        });
    }

    public static void install(@NonNull Application application) {
        // A call after creation fails here; callers racing the first call are sorted out by the
        // locked recheck below.
        if (instance != null) {
            throw new IllegalStateException("The ActivityMonitor has already been registered");
        }
        synchronized (ActivityMonitor.class) {
            // Double check
            if (instance == null) {
                instance = new ActivityMonitor(application);
            }
        }
    }

    public static ActivityMonitor getInstance() {
        return instance;
    }

    @Nullable
    public Activity getCurrentActivity() {
        // Null before any lifecycle event or once the activity has been garbage collected.
        return currentActivity != null ? currentActivity.get() : null;
    }

    protected void setCurrentActivity(@NonNull Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}

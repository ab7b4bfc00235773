/*
 * Lets callers observe activity lifecycle events through a small abstract listener instead of the
 * full framework interface. register wraps each listener in an ActivityLifecycleCallbacks adapter
 * that forwards every callback one-to-one, registers it with the Application, and keeps it in a
 * set, so the adapters stay referenced while the registrar lives.
 */
package app.core2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class LifecycleRegistrar {
    private CallbackRegistrar registrar;

    public LifecycleRegistrar(@NonNull Context context) {
        // Any context works because only its application context is used; the cast assumes that
        // context is an Application.
        Application application = (Application)context.getApplicationContext();
        registrar = new CallbackRegistrar(application);
    }

    public void register(@NonNull LifecycleRegistrar.LifecycleListener lifecycleListener) {
        registrar.register(lifecycleListener);
    }

    /**
     * Simply encapsulation of the ActivityLifecycleCallbacks interface for the simplicity.
     */
    public static abstract class LifecycleListener {
        /**
         * Created, started and resumed must be implemented; the remaining four events default to
         * doing nothing.
         */
        public abstract void onCreated(Activity activity, Bundle savedInstanceState);
        public abstract void onStarted(Activity activity);
        public abstract void onResumed(Activity activity);
        public void onPaused(Activity activity) {}
        public void onStopped(Activity activity) {}
        public void onSaveInstanceState(Activity activity, Bundle outState) {}
        public void onDestroyed(Activity activity) {}
    }

    private static class CallbackRegistrar {
        /**
         * Each register call adds a new adapter, so registering the same listener twice delivers
         * every event to it twice.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();
        private final Application application;

        CallbackRegistrar(@NonNull Application application) {
            this.application = application;
        }

        void register(@NonNull final LifecycleListener lifecycleListener) {
            final Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    lifecycleListener.onCreated(activity, savedInstanceState);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    lifecycleListener.onStarted(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    lifecycleListener.onResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    lifecycleListener.onPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    lifecycleListener.onStopped(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    lifecycleListener.onSaveInstanceState(activity, outState);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    lifecycleListener.onDestroyed(activity);
                }
            };

            // Events that happened before this call are not delivered, so a listener registered
            // after an activity started never learns of that activity.
            application.registerActivityLifecycleCallbacks(callback);
            callbacks.add(callback);
        }
    }
}

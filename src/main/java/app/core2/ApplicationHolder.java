/*
 * Resolves the Application once, on first class use, preferring the one stored by AppContext and
 * otherwise asking the framework, which it then registers through init.
 */
package app.core2;

import android.annotation.SuppressLint;
import android.app.Application;

import app.util.ReflectUtil;

final class ApplicationHolder {

    @SuppressLint("StaticFieldLeak")
    static final Application application;

    static {
        // Falls back to ActivityThread.currentApplication() when AppContext has not been initialized yet
        Application resolved = AppContext.getStoredApplication();
        if (resolved == null) {
            resolved = (Application) ReflectUtil.invokeStatic("android.app.ActivityThread", "currentApplication");
            if (resolved != null) {
                AppContext.init(resolved);
            }
        }
        // Being final, a null result here stays null for the whole process lifetime.
        application = resolved;
    }
}

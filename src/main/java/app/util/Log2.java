/*
 * Sends messages to Android's Log under the single tag "Log2", at debug, info, warning and error
 * levels.
 */
package app.util;

import android.util.Log;

/**
 * The app's log.
 */
public class Log2 {

    private static final String TAG = "Log2";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message, Throwable e) {
        Log.w(TAG, message, e);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void e(Throwable e) {
        // String.valueOf turns a null message into the text null.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}

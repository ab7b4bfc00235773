package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in (stubs/, see README) for an ad SDK's logger, which the code calls before it starts an
 * activity: it writes the message to the log.
 */
public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

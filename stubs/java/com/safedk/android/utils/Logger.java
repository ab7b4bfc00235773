package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logging hook that the code calls before it starts an activity
 * (stubs/, see README): it only logs.
 */
public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

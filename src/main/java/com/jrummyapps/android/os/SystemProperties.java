/*
 * Reads an integer system property by calling android.os.SystemProperties.getInt through
 * reflection, looked up again on each call.
 */
package com.jrummyapps.android.os;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through the hidden android.os.SystemProperties.
 */
public class SystemProperties {

    public static int getInt(String key, int defaultValue) {
        try {
            Method getInt = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}

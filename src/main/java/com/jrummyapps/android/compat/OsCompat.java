package com.jrummyapps.android.compat;

/**
 * Calls of libcore's Os before android.system.Os was public (Lollipop).
 */
public class OsCompat {

    /**
     * libcore's lstat result (a libcore.io.StructStat).
     */
    public static Object lstat(String path) throws Exception {
        Object os = Class.forName("libcore.io.Libcore").getField("os").get(null);
        return os.getClass().getMethod("lstat", String.class).invoke(os, path);
    }
}

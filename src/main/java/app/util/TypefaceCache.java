/*
 * Loads typefaces from files or assets and keeps up to 15 of them in one LRU cache, keyed by
 * absolute file path or by asset name.
 */
package app.util;

import android.graphics.Typeface;
import android.util.LruCache;

import java.io.File;

import app.core2.AppContext;

/**
 * 缓存避免重复创建和加载字体
 */

public class TypefaceCache {

    private static final LruCache<String, Typeface> typefaceCache = new LruCache<>(15);

    public static Typeface loadTypefaceFromFile(File file) {
        // Lookup, creation and insertion all happen under one lock, so concurrent requests for the
        // same key create the typeface only once.
        synchronized (typefaceCache) {
            String key = file.getAbsolutePath();
            Typeface typeface = typefaceCache.get(key);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromFile(file);
                } catch (Throwable ignore) {
                    // A load failure returns null without caching anything, so the next call tries
                    // again.
                    return null;
                }
                typefaceCache.put(key, typeface);
            }
            return typeface;
        }
    }

    public static Typeface loadTypefaceFromAsset(String asset) {
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(asset);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(AppContext.getApplication().getAssets(), asset);
                } catch (Throwable ignore) {
                    return null;
                }
                typefaceCache.put(asset, typeface);
            }
            return typeface;
        }
    }

}

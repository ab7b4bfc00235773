/*
 * Wraps the application's default SharedPreferences with typed getters and a string setter.
 * getInstance goes through Builder on every call, so each call returns a new wrapper over the same
 * stored preferences.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core2.AppContext;

/**
 * The app's default shared preferences.
 */
public class Preferences {

    private final SharedPreferences prefs;

    Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static Preferences getInstance() {
        return new Builder<>(AppContext.getApplication()).build();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key) {
        // A missing key reads as null.
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failure.
        prefs.edit().putString(key, value).apply();
    }

    public void save(String key, String value) {
        putString(key, value);
    }

    public static class Builder<T extends Preferences> {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Builds over the given context's default preferences; getInstance passes the application.
         */
        public Preferences build() {
            return new Preferences(PreferenceManager.getDefaultSharedPreferences(context));
        }
    }
}

/*
 * Supplies a SimpleDateFormat built from the user's date and time preferences, falling back to
 * locale-best patterns when no preference is stored. getDateFormat joins the two patterns with a
 * space and looks the result up in a five-entry LRU cache, which builds a formatter on a miss.
 */
package app.util;

import android.os.Build;
import android.text.format.DateFormat;
import android.util.LruCache;

import app.prefs.Preferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /**
     * LruCache calls create on a miss, so get never returns null here. The default locale is
     * captured when each entry is built, not when it is later used.
     */
    private final static LruCache<String, SimpleDateFormat> formatCache = new LruCache<String, SimpleDateFormat>(5) {
        @Override
        protected SimpleDateFormat create(String key) {
            return new SimpleDateFormat(key, Locale.getDefault());
        }
    };

    /**
     * From API 18 the skeleton is turned into the locale's preferred field order. Older platforms
     * get the skeleton unchanged.
     */
    public static String getLocalizedPattern(String skeleton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        } else {
            return skeleton;
        }
    }

    public static SimpleDateFormat getDateFormat() {
        String datePattern = Preferences.getInstance().getString("date_format", getLocalizedPattern("MMM d, yyyy"));
        String timePattern = Preferences.getInstance().getString("time_format", getLocalizedPattern(""));
        // Locking the cache serialises lookups and inserts. Callers asking for the same pattern
        // string receive the same shared instance.
        synchronized (formatCache) {
            return formatCache.get(datePattern + " " + timePattern);
        }
    }

}

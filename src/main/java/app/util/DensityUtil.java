/*
 * Turns the screen density bucket from the application's display metrics into a display name, and
 * falls back to a string resource for any density not matched.
 */
package app.util;

import android.util.DisplayMetrics;

import app.core2.AppContext;
import app.theme.StyleIds;

public class DensityUtil {

    private static final Object LOCK = new Object();

    public static String getDensityName() {
        int density = AppContext.getApplication().getResources().getDisplayMetrics().densityDpi;
        // densityDpi is compared exactly against the framework bucket constants, so a value
        // between two buckets falls through to the resource lookup.
        if (density == DisplayMetrics.DENSITY_LOW) return "";
        else if (density == DisplayMetrics.DENSITY_MEDIUM) return "";
        else if (density == DisplayMetrics.DENSITY_HIGH) return "";
        else if (density == DisplayMetrics.DENSITY_TV) return "";
        else if (density == DisplayMetrics.DENSITY_XHIGH) return "";
        else if (density == DisplayMetrics.DENSITY_XXXHIGH) return "";
        else if (density == DisplayMetrics.DENSITY_XXHIGH) return "";
        else return AppContext.getApplication().getResources().getString(StyleIds.FIRST_STYLE);
    }

}

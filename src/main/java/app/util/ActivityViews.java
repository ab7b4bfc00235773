package app.util;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Views of an activity.
 */
public class ActivityViews {

    /** The group that holds the activity's whole window. */
    public static ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}

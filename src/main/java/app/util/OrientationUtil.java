/*
 * Pins an activity to the orientation it currently shows and later releases it. The fixed
 * orientation comes from the configuration combined with the display rotation.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 锁定屏幕方向
 */

public class OrientationUtil {

    /**
     * 锁定屏幕方向
     *
     * @param activity 需要锁定屏幕方向的Activity
     */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(getScreenOrientation(activity));
    }

    /**
     * @return 与当前配置方向和屏幕旋转对应的Activity方向
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // 非横屏配置按竖屏处理
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // In a non-landscape configuration, ROTATION_0 or ROTATION_270 gives portrait, and
            // ROTATION_90 or ROTATION_180 gives reverse portrait.
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // In landscape, ROTATION_0 or ROTATION_90 gives landscape, and ROTATION_180 or
        // ROTATION_270 gives reverse landscape; for example, a device at ROTATION_270 gets reverse
        // landscape.
        if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * 解锁屏幕方向
     *
     * @param activity 需要解锁屏幕方向的Activity
     */
    public static void unlockOrientation(Activity activity) {
        // UNSPECIFIED hands the choice back to the system, which undoes lockOrientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

}

/*
 * Converts between pixel, dp and sp units and reads the screen size, using the application's
 * display metrics.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import app.core2.AppContext;

public class ScreenUtil {

    public static int pxToSp(float pxValue) {
        Context context = AppContext.getApplication();
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // This divides by scaledDensity, which includes the user's font scale; for example, 42 px
        // at 3.0 gives 14 sp.
        return Math.round(pxValue / fontScale);
    }

    public static int dpToPx(float dpValue) {
        Context context = AppContext.getApplication();
        final float scale = context.getResources().getDisplayMetrics().density;
        // This rounds to the nearest pixel; for example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dpValue * scale);
    }

    public static int getScreenWidth() {
        return getScreenSize().x;
    }

    public static Point getScreenSize() {
        Context context = AppContext.getApplication();
        WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        winManager.getDefaultDisplay().getSize(size);
        return size;
    }

}

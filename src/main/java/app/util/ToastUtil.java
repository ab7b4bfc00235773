/*
 * Shows toasts from a string resource or from plain text, always through the application context.
 * When called from another thread, it moves the toast to the main thread. Both public entry points
 * end in showToastInternal.
 */
package app.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.core2.AppContext;

public class ToastUtil {

    public static void showToastResId(@StringRes int resId) {
        Context application = AppContext.getApplication();
        showFormattedToast(application, resId);
    }

    /**
     * 显示一个 Toast 吐司, 包含格式化
     *
     * @param context Context
     * @param resId   resId
     * @param args    args
     */
    private static void showFormattedToast(final Context context, int resId, Object... args) {
        String text = context.getString(resId, args);
        showToastInternal(context, text);
    }

    /**
     * 显示一个 Toast 吐司
     *
     * @param context Context
     * @param message CharSequence
     */
    private static void showToastInternal(final Context context, final CharSequence message) {
        // Text of 35 characters or more shows for the long duration, and 34 or fewer for the short
        // one.
        final int duration = message.length() >= 35 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // Comparing loopers tells whether this is the main thread. Otherwise the toast is posted
        // to AppContext's main handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(context.getApplicationContext(), message, duration).show();
        } else {
            AppContext.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), message, duration).show();
                }
            });
        }
    }

    /**
     * 显示一个 Toast 吐司
     *
     * @param message String
     */
    public static void showToast(@NonNull CharSequence message) {
        Context appdev = AppContext.getApplication();
        showToastInternal(appdev, message);
    }

}

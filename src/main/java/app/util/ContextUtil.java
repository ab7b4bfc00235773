/*
 * Resolves a context from whichever activity ActivityMonitor reports as current, and falls back
 * when there is none. getContext falls back to the application, and getCurrentActivityHolder falls
 * back to a holder created without an activity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import app.core2.ActivityMonitor;
import app.core2.AppContext;
import app.theme.ActivityHolder;

public class ContextUtil {

    /**
     * 获取当前activity,如果获取不到返回全局应用上下文
     *
     * @return 获取不到有可能是application
     */
    public static Context getContext() {
        ActivityMonitor activityMonitor = ActivityMonitor.getInstance();
        // The monitor instance is null-checked, so calls made before it exists take the fallback
        // path instead of failing.
        Activity activity = activityMonitor == null ? null : activityMonitor.getCurrentActivity();
        return activity != null ? activity : AppContext.getApplication();
    }

    /**
     * 获取当前activity对应的activity holder,没有当前activity时用无参方式创建
     *
     * @return activity holder
     */
    public static ActivityHolder getCurrentActivityHolder() {
        ActivityMonitor activityMonitor = ActivityMonitor.getInstance();
        Activity activity = activityMonitor == null ? null : activityMonitor.getCurrentActivity();
        if (activity != null) {
            return ActivityHolder.of(activity);
        }
        return ActivityHolder.create();
    }
}

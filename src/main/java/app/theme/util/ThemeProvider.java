package app.theme.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.ActivityHolder;

/**
 * Colours the bars of an activity: the action bar that holds the tabs, the status bar and, when
 * the theme allows and the holder asks for it, the navigation bar.
 */
public class ThemeProvider {

    private final Activity activity;

    public ThemeProvider(Activity activity) {
        this.activity = activity;
    }

    public ThemeInfo getInfo() {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentNavigation});
        boolean translucentNavigation = a.getBoolean(0, false);
        a.recycle();
        return new ThemeInfo(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !translucentNavigation);
    }

    public void setTabColor(int color) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /** The dark tab colour goes to the navigation bar when it is coloured. */
    public void setTabDarkColor(int color) {
        if (ActivityHolder.of(activity).isColorNavigationBar() && getInfo().supportsColoredNavBar()) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    public void setStatusBarColor(int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static class ThemeInfo {
        private final boolean coloredNavBar;

        ThemeInfo(boolean coloredNavBar) {
            this.coloredNavBar = coloredNavBar;
        }

        public boolean supportsColoredNavBar() {
            return coloredNavBar;
        }
    }
}

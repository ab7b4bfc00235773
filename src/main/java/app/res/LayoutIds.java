package app.res;

import com.valdaza.busybox.installer.R;

/**
 * Layout ids of the themed screens.
 */
public final class LayoutIds {
    public static final int activity_tabs = R.layout.activity_tabs;
    public static final int tab_bar = R.layout.tab_bar;
    public static final int activity_drawer = R.layout.activity_drawer;
    public static final int activityThemes = R.layout.activity_themes;
    public static final int themeItem = R.layout.item_theme;
    public static final int openSourceLibrariesActivity = R.layout.activity_open_source_libraries;
    public static final int openSourceLibraryItem = R.layout.item_open_source_library;
}

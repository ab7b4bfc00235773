package app.res;

import com.valdaza.busybox.installer.R;

/**
 * View ids of the themed screens.
 */
public final class ViewIds {
    public static final int view_pager = R.id.view_pager;
    public static final int tab_bar = R.id.tab_bar;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int toolbar = R.id.toolbar;
    public static final int header = R.id.header;
    public static final int background = R.id.background;
    public static final int fab = R.id.fab;
    public static final int title = R.id.title;
    public static final int arrow = R.id.arrow;
    public static final int icon = R.id.icon;
    public static final int libraryName = R.id.library_name;
    public static final int libraryDescription = R.id.library_description;
    public static final int repoImage = R.id.repo_image;
    public static final int viewLicenseButton = R.id.view_license_button;
    public static final int viewUrlButton = R.id.view_url_button;
}

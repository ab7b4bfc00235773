/*
 * Gathers drawable identifiers as int constants for use elsewhere. The first three are fixed
 * literals. The remaining five take whatever values the generated R drawable class holds when the
 * code is built.
 */
package app.res.ids;

public final class DrawableIds {
    public static final int iconFirst = 2131230987;
    public static final int infoIcon = 2131231004;
    public static final int shareIcon = 2131231021;
    public static final int themeIcon = com.valdaza.busybox.installer.R.drawable.ic_tab_theme;
    public static final int aboutIcon = com.valdaza.busybox.installer.R.drawable.ic_tab_about;
    public static final int selectedIcon = com.valdaza.busybox.installer.R.drawable.ic_theme_selected;
    public static final int shuffleIcon = com.valdaza.busybox.installer.R.drawable.ic_shuffle;
    public static final int icFile = com.valdaza.busybox.installer.R.drawable.ic_file;
}

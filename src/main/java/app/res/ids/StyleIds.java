/*
 * Collects int identifiers: four fixed literals, and three read from the generated R menu class.
 * So the menu entries sit beside the style values despite the class name.
 */
package app.res.ids;

public final class StyleIds {
    public static final int styleOne = 2131558401;
    public static final int styleTwo = 2131558402;
    public static final int styleThree = 2131558403;
    public static final int styleFour = 2131558404;
    public static final int editor = com.valdaza.busybox.installer.R.menu.editor;
    public static final int editor_search = com.valdaza.busybox.installer.R.menu.editor_search;
    public static final int navigationMenu = com.valdaza.busybox.installer.R.menu.navigation_text_editor;
}

/*
 * Holds dimension identifiers as int constants. Three are fixed literals and one is read from the
 * generated R dimen class.
 */
package app.res.ids;

public final class DimenIds {
    public static final int fastScrollOverlaySize = 2131165819;
    public static final int fastScrollThumbHeight = 2131165820;
    public static final int fastScrollThumbWidth = 2131165821;
    public static final int avatarSize = com.valdaza.busybox.installer.R.dimen.avatar_size;
}

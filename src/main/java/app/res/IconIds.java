/*
 * Three icon resource ids, assigned in a static block, so they are not compile-time constants.
 */
package app.res;

/**
 * Resource id constants.
 */
public final class IconIds {

    public static final int APK_ICON;

    public static final int SOURCE_ICON;

    public static final int DATABASE_ICON;

    static {
        APK_ICON = 2131886411;
        SOURCE_ICON = 2131886412;
        DATABASE_ICON = 2131886413;
    }
}

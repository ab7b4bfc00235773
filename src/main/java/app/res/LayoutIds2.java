/*
 * Holds one menu resource id, set once during class initialization.
 */
package app.res;

/**
 * Resource id constants.
 */
public final class LayoutIds2 {

    public static final int MENU_FILE_PROPERTIES;

    static {
        MENU_FILE_PROPERTIES = 2131558405;
    }
}

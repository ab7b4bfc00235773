/*
 * Two resource id constants, assigned in a static block, so they cannot serve as switch labels.
 */
package app.res;

/**
 * Resource id constants.
 */
public final class ShapeIcons {

    public static final int FIRST_ICON;

    public static final int HEADER_BACKGROUND;

    static {
        FIRST_ICON = 2131231025;
        HEADER_BACKGROUND = 2131231052;
    }
}

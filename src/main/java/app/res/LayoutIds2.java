package app.res;

/**
 * Resource id constants.
 */
public final class LayoutIds2 {

    /**
     * Fixed value that must stay equal to the app's layout id.
     */
    public static final int LAYOUT_APP;

    static {
        LAYOUT_APP = 2131558405;
    }
}

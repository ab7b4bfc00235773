package app.res.ids;

public final class DrawableIds {
    /**
     * These are compile-time constants copied into callers, so changing one needs callers rebuilt.
     */
    public static final int iconFirst = 2131230987;
    public static final int iconSecond = 2131231004;
    public static final int iconThird = 2131231021;
}

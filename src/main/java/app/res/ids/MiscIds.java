/*
 * Holds one literal int identifier constant, which is not read from the R class.
 */
package app.res.ids;

public final class MiscIds {
    public static final int isLargeScreen = 2131034119;
}

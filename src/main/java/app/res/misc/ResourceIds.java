/*
 * Holds a single integer constant, iconRes, for other code to reference.
 */
package app.res.misc;

public final class ResourceIds {

    public static final int iconRes = 2131165428;
}

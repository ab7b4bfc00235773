/*
 * Fixed int constants; callers inline them at compile time, so changing one requires recompiling
 * its users.
 */
package app.resources;

public final class EditorIds {
    public final static int FIRST_ID = 0x7f0900fc;
    public final static int SECOND_ID = 0x7f0900fd;
    public final static int UNDO = 0x7f090292;
    public static final int REDO = 0x7f090439;
}

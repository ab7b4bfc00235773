/*
 * Fixed int constants for a style and for the storage permission dialog title and messages.
 */
package app.theme;

public final class StyleIds {
    public final static int FIRST_STYLE=0x7f110092;
    public final static int STORAGE_PERMISSION_RETRY_MESSAGE=0x7f1101d8;
    public final static int STORAGE_PERMISSION_MESSAGE=0x7f1101d9;
    public final static int STORAGE_PERMISSION_TITLE=0x7f1101da;
}

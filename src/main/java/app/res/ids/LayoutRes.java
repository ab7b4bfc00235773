package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * Layout ids of the editor screens and dialogs.
 */
public final class LayoutRes {
    public static final int a = R.layout.dialog_go_to_line;
    public static final int b = R.layout.dialog_save_as;
    public static final int c = R.layout.dialog_text_size;
}

package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public final class Keyboard {

    private Keyboard() {
    }

    public static void hide(View view) {
        if (view != null) {
            input(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** With requestFocus, the view takes the focus first. */
    public static void show(View view, boolean requestFocus) {
        if (view != null) {
            if (requestFocus) {
                view.requestFocus();
            }
            input(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager input(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

package app.theme.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.AbsListView;

import androidx.appcompat.widget.SearchView;

/**
 * Accent tints of widgets that the themed inflater meets.
 */
public class WidgetTintUtils {

    /** The underline and the selection of the search field. */
    public static void tintSearchAutoComplete(SearchView.SearchAutoComplete view, int color) {
        view.setBackgroundTintList(ColorStateList.valueOf(color));
        view.setHighlightColor(color & 0x66FFFFFF);
    }

    /** The list's selector and edge glow. */
    public static void tintAbsListView(AbsListView view, int color) {
        if (view.getSelector() != null) {
            view.getSelector().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        ViewGroupUtils.setEdgeGlowColor(view, color);
    }
}

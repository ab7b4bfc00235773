/*
 * Recolours the edge glow of scrolling views and the divider of lists. setEdgeGlowColor picks the
 * two private EdgeEffect field names by the view's class, reads them through Reflect and hands
 * each to applyEdgeColor; tintViewGroup only forwards to it.
 */
package app.theme.util;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import app.reflect.Reflect;

/**
 * Edge glow and divider colours of scrolling views.
 */
public class ViewGroupUtils {

    public static void applyEdgeColor(EdgeEffect edgeEffect, int color) {
        if (edgeEffect != null) {
            edgeEffect.setColor(color);
        }
    }

    /** Colours the glow of a list, scroll view or pager; other groups are left alone. */
    public static void setEdgeGlowColor(ViewGroup view, int color) {
        String[] fields;
        // AbsListView is tested first, so a ListView or GridView uses the top and bottom names; a
        // field that reads as null or as no EdgeEffect is skipped in the loop below.
        if (view instanceof AbsListView || view instanceof ScrollView) {
            fields = new String[]{"mEdgeGlowTop", "mEdgeGlowBottom"};
        } else if (view instanceof HorizontalScrollView) {
            fields = new String[]{"mEdgeGlowLeft", "mEdgeGlowRight"};
        } else if (view instanceof ViewPager) {
            fields = new String[]{"mLeftEdge", "mRightEdge"};
        } else {
            return;
        }
        for (String field : fields) {
            Object edge = Reflect.getFieldValue(view, field);
            if (edge instanceof EdgeEffect) {
                applyEdgeColor((EdgeEffect) edge, color);
            }
        }
    }

    public static void tintViewGroup(ViewGroup view, int color) {
        setEdgeGlowColor(view, color);
    }

    /** Keeps the divider's height. */
    public static void setDividerColor(ListView list, int color) {
        // setDivider takes the height from the new drawable, and a ColorDrawable has no intrinsic
        // height, so the old height is read first and set back.
        int height = list.getDividerHeight();
        list.setDivider(new ColorDrawable(color));
        list.setDividerHeight(height);
    }
}

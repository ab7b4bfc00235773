/*
 * A Preference whose row shows a round swatch of its colour and whose click opens an AlertDialog
 * with a grid of preset swatches. A pick closes the dialog and goes through callChangeListener.
 * Only an accepted pick is stored by saveValue, which sets the field, persists the int and calls
 * notifyChanged so onBindView draws the new swatch.
 */
package com.jrummyapps.android.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import app.util.ColorUtils2;
import app.util.ScreenUtil;

import com.valdaza.busybox.installer.R;

/**
 * A colour setting: its swatch shows the value, and a click opens a palette to pick from. A pick
 * goes to the change listener, and becomes the value when the listener takes it.
 */
public class ColorPreference extends Preference {

    /**
     * Twenty-four opaque ARGB colours, shown in this order in the palette.
     */
    private int[] presets = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF1E88E5, 0xFF03A9F4, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFAB00, 0xFFFF9800, 0xFFFF5722,
            0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000, 0xFF212121, 0xFF424242, 0xFFFAFAFA, 0xFFFFFFFF,
    };
    private int value = Color.BLACK;
    /**
     * Lets a grid click close the dialog. It is set after the click listener is created, which
     * works because clicks only come once the dialog is shown.
     */
    private AlertDialog dialog;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.color_preference_widget);
    }

    public int[] getPresets() {
        return presets;
    }

    public void setPresets(int[] presets) {
        this.presets = presets;
    }

    public int getValue() {
        return value;
    }

    /**
     * persistInt writes only when the preference is persistent; notifyChanged rebinds the row so
     * the swatch shows the new colour.
     */
    public void saveValue(int color) {
        value = color;
        persistInt(color);
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View swatch = view.findViewById(R.id.color_swatch);
        if (swatch != null) {
            swatch.setBackground(swatch(value, value));
        }
    }

    @Override
    protected void onClick() {
        GridView grid = new GridView(getContext());
        // Cells are size pixels square; AUTO_FIT fits as many such columns as the width allows,
        // with half the padding between cells.
        int size = ScreenUtil.dpToPx(48);
        int padding = ScreenUtil.dpToPx(16);
        grid.setColumnWidth(size);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setHorizontalSpacing(padding / 2);
        grid.setVerticalSpacing(padding / 2);
        grid.setPadding(padding, padding, padding, padding);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return presets.length;
            }

            @Override
            public Integer getItem(int position) {
                return presets[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : new View(parent.getContext());
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                // A recycled view is rebound here, so its size and swatch are set again each time,
                // and the current value gets the ring.
                view.setBackground(swatch(presets[position], value));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs, so it closes even when the pick is
                // refused.
                dialog.dismiss();
                int color = presets[position];
                // callChangeListener returns true when no listener is set, so without one every
                // pick is saved.
                if (callChangeListener(color)) {
                    saveValue(color);
                }
            }
        });
        dialog = new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(grid).show();
    }

    /** A round swatch; the selected colour gets a ring in a colour that shows on it. */
    private static GradientDrawable swatch(int color, int selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        if (color == selected) {
            // The selected colour gets a 3 dp ring, white on a colour ColorUtils2.isDark calls
            // dark and black otherwise; others get a 1 dp ring of translucent black.
            drawable.setStroke(ScreenUtil.dpToPx(3), ColorUtils2.isDark(color, .5) ? Color.WHITE : Color.BLACK);
        } else {
            drawable.setStroke(ScreenUtil.dpToPx(1), 0x33000000);
        }
        return drawable;
    }
}

/*
 * Lays out an icon and a title centred in one tab, shows only the one that setIcon or setText
 * fills, and gives both one colour and one alpha.
 */
package com.jrummyapps.android.widget.tbv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a TabBarView: an icon, or a title when the pager gives no icon.
 */
public class TabView extends LinearLayout {

    private final ImageView icon;
    private final TextView title;
    /**
     * Starts white, as the constructor's resetColor sets; getColor returns the last colour set.
     */
    private int color = Color.WHITE;

    public TabView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        title = new TextView(context);
        addView(icon);
        addView(title);
        resetColor();
    }

    void setIcon(int resId) {
        icon.setImageResource(resId);
        // Hiding the empty title keeps it from taking room next to the icon; setText hides the
        // icon the same way.
        title.setVisibility(GONE);
    }

    void setText(CharSequence text) {
        title.setText(text);
        icon.setVisibility(GONE);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // SRC_IN keeps the icon's shape and replaces its colours with this one.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        title.setTextColor(color);
    }

    /** Back to white. */
    public void resetColor() {
        setColor(Color.WHITE);
    }

    /** Alpha of the icon and title, 0 to 255. */
    public void setAlpha(int alpha) {
        // ImageView alpha takes 0 to 255 while View alpha takes 0 to 1, so 128 becomes about 0.5
        // for the title.
        icon.setImageAlpha(alpha);
        title.setAlpha(alpha / 255f);
    }
}

package com.jrummyapps.android.widget.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's floating action button: the material one, which the screens also look up as such.
 */
public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

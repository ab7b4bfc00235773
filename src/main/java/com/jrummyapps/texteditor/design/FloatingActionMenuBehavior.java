/*
 * Lifts a floating actions menu above a snackbar in a coordinator layout: layoutDependsOn ties the
 * menu to any snackbar layout, and onDependentViewChanged moves it on each snackbar change, except
 * on large screens.
 */
package com.jrummyapps.texteditor.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.res.ids.MiscIds;

import com.google.android.material.snackbar.Snackbar;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {

    @SuppressWarnings("unused")
    public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        if (!parent.getContext().getResources().getBoolean(MiscIds.isLargeScreen)) {
            // A snackbar 48 high at translation 0 gives -48, which lifts the menu fully; as the
            // snackbar slides down the value rises and is capped at 0.
            float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
            child.setTranslationY(translationY);
        }
        return true;
    }
}

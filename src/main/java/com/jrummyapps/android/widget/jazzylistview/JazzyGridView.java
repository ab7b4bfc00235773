/*
 * Fades in grid items that were not on screen at the previous scroll callback, by comparing each
 * onScroll's visible range with the last one seen.
 */
package com.jrummyapps.android.widget.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * The grid of the themes screen, beside JazzyListView: a GridView whose items fade in as they
 * scroll into view. Every transition effect number is a fade.
 */
public class JazzyGridView extends GridView implements AbsListView.OnScrollListener {

    /**
     * Zero turns the fade off; any other value turns it on.
     */
    private int transitionEffect;
    /**
     * Set to -1 until the first onScroll, so items shown on the first layout aren't faded.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;

    public JazzyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The grid is its own scroll listener; a later setOnScrollListener call replaces it and
        // stops the fades.
        super.setOnScrollListener(this);
    }

    public void setTransitionEffect(int transitionEffect) {
        this.transitionEffect = transitionEffect;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int last = firstVisibleItem + visibleItemCount - 1;
        if (transitionEffect != 0 && firstVisible != -1) {
            for (int i = firstVisibleItem; i <= last; i++) {
                // Only rows new since the last call fade in: going from 0..5 to 2..7 fades 6 and 7
                // over 300 ms.
                if (i < firstVisible || i > lastVisible) {
                    View item = getChildAt(i - firstVisibleItem);
                    AlphaAnimation fade = new AlphaAnimation(0, 1);
                    fade.setDuration(300);
                    item.startAnimation(fade);
                }
            }
        }
        firstVisible = firstVisibleItem;
        lastVisible = last;
    }
}

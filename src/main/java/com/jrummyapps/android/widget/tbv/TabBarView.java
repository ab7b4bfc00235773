/*
 * Draws a row of equal-width tabs for a ViewPager and an underline strip that slides with the
 * swipe. setViewPager builds one TabView per adapter page and registers the bar as the pager's
 * page-change listener. A tab shows an icon when the adapter implements IconTabProvider and a
 * title otherwise. Scroll callbacks update the position and offset fields that onDraw reads to
 * place the strip, and every callback is also passed on to the listener set with
 * setOnPageChangeListener.
 */
package com.jrummyapps.android.widget.tbv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager, with a strip under the current tab that follows the swipe.
 * Tapping a tab shows its page.
 */
public class TabBarView extends LinearLayout implements ViewPager.OnPageChangeListener {

    /** An adapter that gives each page an icon instead of a title. */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private final Paint stripPaint = new Paint();
    /**
     * Strip thickness in pixels; it starts at 0, so no strip shows until setStripHeight is called.
     */
    private int stripHeight;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Page index whose tab the strip starts from, and the 0 to 1 fraction of the swipe toward the
     * next page; both come from onPageScrolled.
     */
    private int position;
    private float offset;

    public TabBarView(Context context) {
        this(context, null);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup is marked not to draw by default, so without this onDraw, and with it the
        // strip, would never run.
        setWillNotDraw(false);
    }

    public void setStripHeight(int height) {
        stripHeight = height;
        invalidate();
    }

    public void setStripColor(int color) {
        stripPaint.setColor(color);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // The pager must already hold its adapter, because the tabs are counted from it and a null
        // adapter throws; old tabs are removed first, so a new pager rebuilds the row.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tab = new TabView(getContext());
            if (adapter instanceof IconTabProvider) {
                tab.setIcon(((IconTabProvider) adapter).getPageIconResId(i));
            } else {
                tab.setText(adapter.getPageTitle(i));
            }
            // The loop index is copied to a final local so each click listener keeps its own page.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Puts the strip under the pager's current page before any scroll event arrives.
        position = pager.getCurrentItem();
    }

    public TabView getTabView(int position) {
        // Tabs are the only children, so the child index equals the page index; an index out of
        // range gives null.
        return (TabView) getChildAt(position);
    }

    /** The tabs share all the width they are given, also as an action bar's custom view. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the available width on as EXACTLY keeps an AT_MOST or UNSPECIFIED spec from
        // letting the weighted row shrink to its content.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(position);
        if (tab == null) return;
        // The strip takes the current tab's width and shifts by that fraction of it: with
        // 200-pixel tabs, position 1 at left 200 and offset 0.5, the strip spans 300 to 500,
        // halfway to the next tab.
        float left = tab.getLeft() + offset * tab.getWidth();
        canvas.drawRect(left, getHeight() - stripHeight, left + tab.getWidth(), getHeight(), stripPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Only passed on: the strip's place changes only through onPageScrolled.
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}

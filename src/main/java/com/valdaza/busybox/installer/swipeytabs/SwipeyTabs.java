package com.valdaza.busybox.installer.swipeytabs;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab strip above the pager: one label per page from the adapter. It follows the ViewPager
 * as its OnPageChangeListener, marks the current tab and messages the handler (what = the new
 * position) when the tab changes.
 */
public class SwipeyTabs extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final int COLOR_CURRENT = Color.WHITE;
	private static final int COLOR_OTHER = 0xFF78909C;

	private SwipeyTabsAdapter mAdapter;
	private Handler mHandler;
	private int mCurrent;

	public SwipeyTabs(Context context) {
		this(context, null);
	}

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setAdapter(SwipeyTabsAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getTab(i, this));
		}
		markCurrent();
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public int getCurrentTab() {
		return mCurrent;
	}

	private void markCurrent() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == mCurrent ? COLOR_CURRENT : COLOR_OTHER);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrent = position;
		markCurrent();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

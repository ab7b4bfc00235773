/*
 * Declares how many tabs exist and builds the TextView shown for each position.
 */
package com.valdaza.busybox.installer.swipeytabs;

import android.widget.TextView;

public interface SwipeyTabsAdapter {

	public int getCount();
	public TextView getTab( int position, SwipeyTabs root );

}

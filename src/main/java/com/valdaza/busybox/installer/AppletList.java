/*
 * Fills the applets page's list with the applet names of the busybox binary that Helpers locates.
 * The constructor binds a SimpleAdapter to mListItems and starts the first load. reloadApplets
 * runs the lookup on a new thread and posts the result to the main thread. There it replaces
 * mApplets, refills mListItems and swaps the loading view for the list.
 */
package com.valdaza.busybox.installer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valdaza.busybox.installer.util.Helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The applets page: the applets of the installed busybox. mApplets holds them all, mListItems
 * the ones the search shows.
 */
public class AppletList {

	private final Activity mActivity;
	private final LinearLayout mLoadingProgress;
	private final ListView mListView;
	/**
	 * Bound to the main looper, so the posted update touches the views on the UI thread whatever
	 * thread posts it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected List<HashMap<String, String>> mApplets = new ArrayList<HashMap<String, String>>();
	/**
	 * The adapter keeps this very list object, so it is changed in place and never reassigned.
	 */
	protected List<HashMap<String, String>> mListItems = new ArrayList<HashMap<String, String>>();
	protected SimpleAdapter mAdapter;

	public AppletList(Activity activity, ViewGroup root) {
		mActivity = activity;
		mLoadingProgress = (LinearLayout) root.findViewById(R.id.loading_progress);
		mListView = (ListView) root.findViewById(R.id.List);
		mAdapter = new SimpleAdapter(activity, mListItems, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 });
		mListView.setAdapter(mAdapter);
		mListView.setDivider(activity.getResources().getDrawable(R.drawable.guide_line));
		mListView.setFastScrollEnabled(true);
		reloadApplets();
	}

	/** Lists the applets of the busybox that Helpers finds, off the main thread. */
	public void reloadApplets() {
		new Thread() {
			@Override
			public void run() {
				String busybox = Helpers.getBinaryPath("busybox", "busybox");
				final List<HashMap<String, String>> applets = new ArrayList<HashMap<String, String>>();
				// A null path, when no busybox is found, leaves the list empty but still ends the
				// loading state.
				if (busybox != null) {
					for (String name : Helpers.getBusyboxApplets(busybox)) {
						HashMap<String, String> applet = new HashMap<String, String>();
						applet.put("name", name);
						applets.add(applet);
					}
				}
				// Views and the adapter's list may only change on the main thread, so the result
				// is handed back through the handler.
				mHandler.post(new Runnable() {
					public void run() {
						mApplets = applets;
						mListItems.clear();
						mListItems.addAll(applets);
						mAdapter.notifyDataSetChanged();
						mLoadingProgress.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				});
			}
		}.start();
	}
}

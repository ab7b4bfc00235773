/*
 * Runs the installer's main screen: a title bar with action buttons over a swipeable set of tab
 * fragments, plus every dialog the screen can show. onCreate builds the views, updates counters in
 * the default preferences and starts mLoadApp, a background thread that checks for root, records
 * the version code and prepares the chmod binary. That thread and the script-run thread never
 * touch views; they post messages to mHandler, which runs on the main thread and calls showDialog.
 * onCreateDialog builds each dialog by id, and most dialogs call removeDialog on close so the next
 * showDialog rebuilds them from current data. Tab fragments are reached through
 * BusyboxFragment.getData(index), which is cast to AppletList at 0, BusyboxInstaller at 1 and
 * Scripter at 2.
 */
package com.valdaza.busybox.installer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.busybox.installer.service.NewsReceiver;
import com.valdaza.busybox.installer.swipeytabs.SwipeyTabs;
import com.valdaza.busybox.installer.swipeytabs.SwipeyTabsAdapter;
import com.valdaza.busybox.installer.util.CMDProcessor;
import com.valdaza.busybox.installer.util.CMDProcessor.CommandResult;
import com.valdaza.busybox.installer.util.CMDProcessor.SH;
import com.valdaza.busybox.installer.util.Constants;
import com.valdaza.busybox.installer.util.Helpers;
import com.valdaza.busybox.installer.util.MainUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BusyboxActivity extends FragmentActivity {
	private static final String TAG = "BusyboxActivity";
	private SharedPreferences mPrefs;
	private String[] mTitles;
	/**
	 * Static and reassigned on every onCreate; the tab views, dialogs and title bar all read these
	 * fonts, so they must be loaded before any of those are built.
	 */
	protected static Typeface mTitleFont;
	protected static Typeface mMainFont;
	/**
	 * Set in onCreate and handed out by getActivity, so it holds the most recently created
	 * instance and is null before the first onCreate.
	 */
	private static BusyboxActivity sActivity;
	
	/**
	 * Called by both buttons of the custom-location dialog without a null check, so it must be
	 * registered before that dialog is shown.
	 */
	private OnEditTextSavedListener mOnEditTextSavedListener;
	
	protected TitleBar mTitleBar;
	
	private SwipeyTabs mTabs;
	private ViewPager mViewPager;
	
	/**
	 * Created when a script run starts and dismissed by mHandler when MSG_SHOW_SCRIPT_DETAILS
	 * arrives; it is the only thing that closes it, because it cannot be cancelled.
	 */
	private ProgressDialog mPbarDialog;
	/**
	 * Built by scriptDetails in mHandler just before showDialog(DIALOG_SCRIPT_DETAILS), and
	 * returned as-is by onCreateDialog for that id.
	 */
	private Dialog mScriptDetailsDialog;

	private Ad mAd;
	
	/**
	 * isSaveClicked is true for the Save button and false for Cancel; result carries the EditText
	 * content in both cases.
	 */
	public interface OnEditTextSavedListener {
		public void onEditTextSaved(boolean isSaveClicked, String result);
	}
	
	public void setOnEditTextSavedListener(OnEditTextSavedListener listener) {
		mOnEditTextSavedListener = listener;
	}
	
	public static BusyboxActivity getActivity() {
		return sActivity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The theme is set before super.onCreate and setContentView so that it applies when the
	    // layout is inflated.
	    if (Build.VERSION.SDK_INT < 11) {
	        this.setTheme(android.R.style.Theme_Black_NoTitleBar);
	    }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		sActivity = this;
		
		mTitleFont = Typeface.createFromAsset(getAssets(), "fonts/sonysketch.ttf");
		mMainFont = Typeface.createFromAsset(getAssets(), "fonts/default.ttf");
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The key BusyboxPreferences writes.
		Constants.IS_DEBUG = mPrefs.getBoolean("debug_mode", false);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabs = (SwipeyTabs) findViewById(R.id.swipeytabs);
		
		mTitleBar = new TitleBar(this);
		mAd = new Ad(this);
		// Button 0 starts switched off with no icon (-1); mOnTabChangedHandler later gives it a
		// search or add icon depending on the page.
		mAd.storeAdMobSettings(true);
		mTitleBar.showTitleBar(true);
		mTitleBar.setTitleText(getString(R.string.app_name), mTitleFont);
		mTitleBar.setHomeIcon(R.drawable.titlebar_icon);
		mTitleBar.hideHomeSep();
		mTitleBar.setImgBtn(0, false, -1);
		mTitleBar.setImgBtn(1, true, R.drawable.ic_actionbar_share);
		mTitleBar.setImgBtn(2, true, R.drawable.ic_actionbar_info);
		// All four buttons share one listener, which tells them apart by view id.
		mTitleBar.mBtn01.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtn02.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtn03.setOnClickListener(mOnActionBarButtonClickListener);
		mTitleBar.mBtnHome.setOnClickListener(mOnActionBarButtonClickListener);
								
		mTitleBar.setSearchTextChangedListener(mSearchBarTextWatcher);
		mTitleBar.setTypeface(mTitleFont, mMainFont);
		
		// mTitles must be filled before the adapter is attached, because getCount and getTab read
		// it.
		mTitles = getResources().getStringArray(R.array.busybox_installer_tabs);
		SwipeyTabsPagerAdapter adapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager());

		mViewPager.setAdapter(adapter);
		mTabs.setAdapter(adapter);

		// SwipeyTabs is both the pager's page-change listener and the owner of this handler; the
		// handler ignores the message contents and reads the pager's current item itself.
		mTabs.setHandler(mOnTabChangedHandler);
		mViewPager.setOnPageChangeListener(mTabs);
		// Keeps up to two pages on each side of the current one alive; starting on page 1, the
		// pages at 0 and 2 stay created alongside it.
		mViewPager.setOffscreenPageLimit(2);	
		mViewPager.setCurrentItem(1);
		
		Editor editor = mPrefs.edit();
        // The counter goes up once per onCreate, for example a stored 4 becomes 5.
        int num_uses = mPrefs.getInt("num_of_uses", 0) + 1;
        editor.putInt("num_of_uses", num_uses);
		// The news alarm is scheduled only once; the flag is written in the same commit, so later
		// launches skip it even if the alarm was never set because the interval was -1.
		if (!mPrefs.getBoolean("news_checker_enabled", false)) {
			startNewsUpdateService();
			editor.putBoolean("news_checker_enabled", true);
		}
        editor.commit();

        // Create a new thread for loading the application
        mLoadApp.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAd.onDestroy();
	}	
	
	// Loads the app on a background thread.
	private Thread mLoadApp = new Thread() {
		
		@Override
		public void run() {
			// Gives this thread a Looper so that code run here which creates a Handler on the
			// current thread does not throw; loop() is never called, so no messages are processed
			// on this thread.
			Looper.prepare();
			
	        // Check for root access. If no root, show error and die.
			boolean hasRoot = mPrefs.getBoolean("has_root", false);
			// Once su has succeeded, has_root is stored and later launches skip canSU completely;
			// root is never re-checked after that.
			if (!hasRoot) {
	        	CMDProcessor mCMD = new CMDProcessor();
	        	boolean hasRootPermission = mCMD.canSU();
	        	if (!hasRootPermission) {
	        		// mHandler was created on the main thread, so the dialog is shown from there
	        		// rather than from this thread.
	        		mHandler.sendEmptyMessage(MSG_SHOW_ROOT_ERROR_DIALOG);
	        		return;
	        	} else {
	        		Editor editor = mPrefs.edit();
	        		editor.putBoolean("has_root", true); // Commit that the device is rooted
	        		editor.commit();
	        	}
	        }
			
			// Get current version code and check previous
			int curVersionCode = -1;
			// If the package lookup fails, curVersionCode stays -1, which is never greater than a
			// stored code, so no new-version dialog appears.
			try {
				curVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (NameNotFoundException e) {}
		
			// Show the welcome message on first load, or the new version dialog after an update
			if (mPrefs.getBoolean("first_load", true) == true) {
		    	Editor editor = mPrefs.edit();
		    	editor.putBoolean("first_load", false);
		    	editor.putInt("version_code", curVersionCode);
		    	editor.commit();
		    	mHandler.sendEmptyMessage(MSG_SHOW_WELCOME_MSG);
			} else if (curVersionCode > mPrefs.getInt("version_code", 38)) {
				Editor editor = mPrefs.edit();
				editor.putInt("version_code", curVersionCode);
				editor.commit();
				mHandler.sendEmptyMessage(MSG_NEW_VERSION_DIALOG);
			}
			
			// Copy chmod binary
			File chmod = new File("/data/data/com.valdaza.busybox.installer/files/chmod");
			// The asset is copied only when the file is absent, but the chmod 755 through su runs
			// on every launch.
			if (!chmod.exists()) {
				transferAsset("chmod", "chmod");
			}
			(new CMDProcessor()).su.runWaitFor("chmod 755 /data/data/com.valdaza.busybox.installer/files/chmod");
		}
	};
		
	/**
	 * Handles messages from the background threads on the main thread. The isFinishing checks stop
	 * a dialog from being shown on an activity that is already closing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_WELCOME_MSG:
					if (!isFinishing()) {
						showDialog(DIALOG_WELCOME);
					}
					break;
				case MSG_SHOW_ROOT_ERROR_DIALOG:
					if (!isFinishing()) {
						showDialog(DIALOG_ROOT_ACCESS_FAILED);
					}
					break;
				case MSG_SHOW_SCRIPT_DETAILS:
		        	// These keys are the ones the script-run thread writes into the message
		        	// bundle.
		        	Bundle data = msg.getData();
		        	boolean success = data.getBoolean("success");
		        	String stdout = data.getString("stdout");
		        	String stderr = data.getString("stderr");
		        	int rowId = data.getInt("rowId");
		        	
		        	// Index 2 matches SCRIPTER_TAB_POS; the cast assumes that fragment's data is a
		        	// Scripter.
		        	Scripter scripter = (Scripter) BusyboxFragment.getData(2);
		        	
		        	// Update Last Run Time
		        	long time = new Date().getTime();
		        	scripter.mDbHelper.open(false);
		        	scripter.mDbHelper.updateField(rowId, "last_runtime", time);
		        	scripter.mDbHelper.close();
		        	scripter.mScript.setLastRunTime(time);
		        	
		        	scripter.mAdapter.notifyDataSetChanged();
		        	
		        	// The progress dialog is dismissed even if the activity is finishing; only the
		        	// details dialog is skipped in that case.
		        	mPbarDialog.dismiss();
		        	// The dialog is built before showDialog so that onCreateDialog can return it.
		        	// Its cancel listener removes it, so the next run's showDialog builds a fresh
		        	// one.
		        	mScriptDetailsDialog = scriptDetails(scripter.mScript.getName(), success, stdout, stderr);
		        	if (!isFinishing()) {
						showDialog(DIALOG_SCRIPT_DETAILS);
		        	}
		        	break;
				case MSG_NEW_VERSION_DIALOG:
					if (!isFinishing()) {
						showDialog(DIALOG_NEW_VERSION);
					}
		        	break;
			}
		}
	};
	
	/**
	 * These positions must match the fragment order from BusyboxFragment.newInstance(position) and
	 * the indices passed to BusyboxFragment.getData.
	 */
	static final int APPLET_TAB_POS = 0;
	static final int INSTALLER_TAB_POS = 1;
	static final int SCRIPTER_TAB_POS = 2;
	/**
	 * Sets the state of title-bar button 0 for the current page. On the applet page the search
	 * icon appears only when the list has items; otherwise the button keeps its previous state.
	 * The installer page switches the button off and closes an open search bar. The scripter page
	 * shows the add icon.
	 */
	private Handler mOnTabChangedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (mViewPager.getCurrentItem()) {
				case APPLET_TAB_POS:
					AppletList appletList = (AppletList) BusyboxFragment.getData(0);
					if (appletList.mAdapter.getCount() > 0) {
						mTitleBar.setImgBtn(0, true, R.drawable.ic_actionbar_search);
					}
					break;
				case INSTALLER_TAB_POS:
					mTitleBar.setImgBtn(0, false, -1);
					if (mTitleBar.isSearchBarVisible()) {
						mTitleBar.toggleSearchBar(mTitleBar.mBtn01);
					}
					break;
				case SCRIPTER_TAB_POS:
					mTitleBar.setImgBtn(0, true, R.drawable.ic_actionbar_add);
					break;
			}
		}
		
	};
	
	// Defined actions for each button on the ActionBar
	private OnClickListener mOnActionBarButtonClickListener = new OnClickListener() {
		// imgBtn01 depends on the page: on the applet page it toggles search, and on any other
		// page it opens the editor for a new script. It is switched off on the installer page, so
		// in practice the else branch serves the scripter page.
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imgBtn01:
					if (mViewPager.getCurrentItem() == APPLET_TAB_POS) {
						mTitleBar.toggleSearchBar((ImageButton) v);
					} else { // Add a new script
						// A new script is sent with an empty name and commands and isNewScript
						// true; the edit path in the manage dialog sends the stored values with
						// false.
						Intent intent = new Intent(BusyboxActivity.this, EditScript.class);
						intent.putExtra("name", "");
						intent.putExtra("commands", "");
						intent.putExtra("isNewScript", true);
						startActivity(intent);
					}
					break;
				case R.id.imgBtn02:
					showDialog(DIALOG_SHARE);
					break;
				case R.id.imgBtn03:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.busybox.net/"));
					startActivity(intent);
					break;
				// The home icon opens preferences, the same target as the MENU_PREFS menu item.
				case R.id.Home:
					Intent it = new Intent(BusyboxActivity.this, BusyboxPreferences.class);
					startActivity(it);
					break;
			}
		}
	};
	
	private TextWatcher mSearchBarTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		// Rebuilds mListItems from the full mApplets list on every change, using a
		// case-insensitive substring match. For example, the query "so" keeps "sort". An empty
		// query keeps every applet because contains("") is true. A null list or a null name lands
		// in the catch and is only logged.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String query = mTitleBar.mSearchBar.getText().toString().toLowerCase();
			AppletList appletList = (AppletList) BusyboxFragment.getData(0);
			try {
				// The list is cleared and the adapter notified before refilling, so the adapter
				// never sees stale rows mixed with new ones.
				appletList.mListItems.clear();
				appletList.mAdapter.notifyDataSetChanged();
				for (HashMap<String, String> applet : appletList.mApplets) {
					String appletName = applet.get("name").toLowerCase();
					if (query.length() <= appletName.length() && appletName.contains(query)) {
						appletList.mListItems.add(applet);
					}
				}
				appletList.mAdapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				Log.i(TAG, "Failed to query '" + query + "'");
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_PREFS, 0, getString(R.string.menu_prefs)).setIcon(R.drawable.ic_menu_preferences);
		menu.add(0, MENU_APPS, 0, getString(R.string.menu_more_apps)).setIcon(R.drawable.ic_menu_more);
		return true;
	}

	/**
	 * Item ids start at Menu.FIRST so they do not collide with the reserved value 0 (Menu.NONE).
	 */
	private static final int MENU_PREFS = Menu.FIRST;
	private static final int MENU_APPS = Menu.FIRST + 1;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch (item.getItemId()) {
	        case MENU_PREFS:
	            startActivity(new Intent(getApplicationContext(), BusyboxPreferences.class));
	            return true;
	        case MENU_APPS:
	        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=exampledev"));
				startActivity(intent);
	            return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API 5 the framework does not call onBackPressed, so the back key is routed to it
		// by hand; requiring a repeat count of 0 ignores auto-repeat while the key is held.
		if (Build.VERSION.SDK_INT < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// With the search bar open, the first back press only closes it, and a second press
		// finishes the activity.
		if (mTitleBar.isSearchBarVisible()) {
			mTitleBar.toggleSearchBar(mTitleBar.mBtn01);
		} else {
			this.finish();
		}
	}

	/**
	 * This will copy the supplied asset to the files directory
	 * @param srFile = name of source file
	 * @param toFile = name of new file
	 */
	private void transferAsset(String srFile, String toFile) {
		Log.i(TAG, "Started copying: " + srFile);
		File file = new File(getFilesDir(), toFile);
		// Creates the files directory if it is missing, before anything is written into it.
		if (!getFilesDir().exists()) getFilesDir().mkdirs();
		if (file.exists()) {
			Log.i(TAG, "Deleting old : " + toFile);
			file.delete();
		}
		try {
			AssetManager assetManager = getResources().getAssets();
			InputStream in = assetManager.open(srFile);
			FileOutputStream out = openFileOutput(toFile, Context.MODE_PRIVATE);
			byte[] buffer = new byte[in.available()];
	        in.read(buffer);
	        out.write(buffer);
	        in.close();
	        out.close();
	        Log.i(TAG, "Transfered: " + srFile);
		} catch (IOException e) {
			Log.e(TAG, "Error writing: " + srFile);
		}
	}

	
	/**
	 * The preference holds an interval in seconds, and -1 turns the checker off. With 3600, the
	 * first alarm fires one hour from now and repeats every 3,600,000 ms. A non-numeric value
	 * makes parseInt throw NumberFormatException.
	 */
	private void startNewsUpdateService() {
		String defaultInterval = getString(R.string.default_interval);
		int interval = Integer.parseInt(mPrefs.getString("news_check_frequency", defaultInterval));
		
		if (interval != -1) {
			Intent it = new Intent(getApplicationContext(), NewsReceiver.class);
			PendingIntent appIntent = MainUtil.getPendingIntent(getApplicationContext(), it);
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.SECOND, interval);
			interval = interval * 1000;
			MainUtil.setRepeatingAlarm(getApplicationContext(), appIntent, calendar, interval);
		}
	}
	
	/**
	 * showDialog calls this only when no cached dialog exists for the id, which is why most
	 * dialogs call removeDialog(id) when they close: the next showDialog then rebuilds them with
	 * current data such as the version name or the selected script. An id with no branch returns
	 * null.
	 */
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		final Resources res = getResources();

		if (id == DIALOG_WELCOME) {
			dialog = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.titlebar_icon)
	        .setTitle(getString(R.string.dt_welcome))
			.setCancelable(false)
	        .setMessage(getString(R.string.dm_welcome))
	        .setPositiveButton(getString(R.string.go_pro), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	    			// The dialog is removed before the store opens, so it is discarded rather than
	    			// kept in the cache for id.
	    			BusyboxActivity.this.removeDialog(id);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valdaza.busybox.installer.pro"));
					startActivity(intent);
	            }
	        })
	    	.setNegativeButton(getString(R.string.db_continue), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			BusyboxActivity.this.removeDialog(id);
	    		}
	    	})
	        .create();
		} 
		if (id == DIALOG_NEW_VERSION) {
			dialog = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.titlebar_icon)
	        .setTitle(getString(R.string.dt_new_version))
			.setCancelable(false)
	        .setMessage(getString(R.string.dm_new_version))
	        .setPositiveButton(getString(R.string.db_rate_app), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	    			BusyboxActivity.this.removeDialog(id);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
					startActivity(intent);
	            }
	        })
	    	.setNegativeButton(getString(R.string.db_continue), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			BusyboxActivity.this.removeDialog(id);
	    		}
	    	})
	        .create();
		} else if (id == DIALOG_SHARE) {
			// Lists every activity that accepts ACTION_SEND with text/plain, except the one
			// excluded package and any package whose name contains "bluetooth".
			dialog = new Dialog(this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
			dialog.setContentView(R.layout.dialog_manage_script);
			dialog.getWindow().setBackgroundDrawable(res.getDrawable(R.drawable.dialog_bg_dark));
			dialog.setCanceledOnTouchOutside(true);
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	                removeDialog(id);
	            }
	        });    
			
	        ImageView iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
	        TextView title = (TextView) dialog.findViewById(R.id.title);
	        iconView.setImageResource(R.drawable.ic_actionbar_share);
			title.setText(new StringBuilder(getString(R.string.share)).append(" ").append(getString(R.string.app_name)).toString());
			title.setTypeface(mTitleFont);
			
			final List<ResolveInfo> resolves;
			List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
			final ListView listView = (ListView) dialog.findViewById(R.id.List);
			final PackageManager pm = this.getPackageManager();
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			resolves = pm.queryIntentActivities(intent, 0);
			Iterator<ResolveInfo> it = resolves.iterator();
			while (it.hasNext()) {
				ResolveInfo ri = it.next();
				final String appName = ri.activityInfo.packageName;
				// Removing through the iterator keeps resolves aligned with listItems, which the
				// click handler relies on when it calls resolves.get(position).
				if (appName.equals("com.google.android.apps.docs") || appName.contains("bluetooth")) {
					it.remove();
				} else {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("text", ri.loadLabel(pm).toString());
					item.put("img", ri.loadIcon(pm));
					listItems.add(item);
				}
			}

			DialogListAdapter adapter = new DialogListAdapter(this);
			adapter.setListItems(listItems);
	        listView.setAdapter(adapter);
	        listView.setBackgroundDrawable(res.getDrawable(R.drawable.transparent_overlay));
	        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        listView.setDivider(res.getDrawable(R.drawable.guide_line));
	        listView.setDividerHeight(1);
	        listView.setPadding(0, 15, 0, 15);
	        listView.setSelector(R.drawable.home_bg);
	        listView.setCacheColorHint(0x00000000);
	        listView.setOnItemClickListener(new OnItemClickListener() {
	            // The shared intent is aimed at the tapped app through setPackage and
	            // setClassName. If that package also handles text/html, the text carries an HTML
	            // link built with Html.fromHtml; otherwise it is plain text with a short link
	            // appended.
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	final ResolveInfo appInfo = resolves.get(position);
	    			String pkgName = appInfo.activityInfo.packageName;
	    			intent.setPackage(pkgName);
	    			
	    			boolean htmlShare = false;
	    			final String playUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
	    			
	    			final Intent testIntent = new Intent(android.content.Intent.ACTION_SEND);
					testIntent.setType("text/html");
					for (ResolveInfo ri : pm.queryIntentActivities(testIntent, 0)) {
						if (ri.activityInfo.packageName.equals(pkgName)) htmlShare = true;
					}
	    			
	    			StringBuilder extraText = new StringBuilder();
	    			String playLink = "<a href=\"" + playUrl + "\">" + getString(R.string.app_name) + "</a>";
	    			extraText.append(getString(R.string.share_message, 
	    					htmlShare ? playLink : getString(R.string.app_name)));
	    			if (!htmlShare) extraText.append(" http://bit.ly/exampledev_bb");
	    			
	    			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	    			intent.putExtra(android.content.Intent.EXTRA_TEXT, 
	    					htmlShare ? (CharSequence) Html.fromHtml(extraText.toString()) : extraText.toString());
	    			intent.setClassName(pkgName, appInfo.activityInfo.name);
	    			startActivity(intent);
	    			// Removing the dialog forces the target list to be queried again on the next
	    			// share.
	    			removeDialog(DIALOG_SHARE);
	            }
	        });
			
		} else if (id == DIALOG_INSTALL_FAILED || id == DIALOG_INSTALL_SUCCESS) {
			dialog = new Dialog(this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
			dialog.setContentView(R.layout.dialog_main);
			dialog.getWindow().setBackgroundDrawable(res.getDrawable(R.drawable.dialog_bg_dark));
					
			// Index 1 is the installer page. Its mVersion name titles the dialog, and on failure
			// an mErrorMessage of 0 selects the system-error text that includes mStderr, while any
			// other value selects the generic failure text.
			BusyboxInstaller installer = (BusyboxInstaller) BusyboxFragment.getData(1);
			
			String version = installer.mVersion.get("name");
			
			TextView title = (TextView) dialog.findViewById(R.id.titlebar_text);
			TextView msg = (TextView) dialog.findViewById(R.id.msg);
			ImageView image = (ImageView) dialog.findViewById(R.id.titlebar_image);
			ImageView exitDialog = (ImageView) dialog.findViewById(R.id.exit_dialog);
			
			title.setTypeface(mTitleFont);
			msg.setTypeface(mMainFont);
	        
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	                removeDialog(id);
	            }
	        });    
			
			exitDialog.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					removeDialog(id);
				}
			});
			
			image.setImageResource(R.drawable.titlebar_icon);
			title.setText(version);
			if (id == DIALOG_INSTALL_FAILED) {
				if (installer.mErrorMessage == 0) {
					msg.setText(getString(R.string.busybox_install_failed_system_error, version, installer.mStderr));
				} else {
					msg.setText(getString(R.string.binary_install_failed, version));
				}
			} else {
				msg.setText(getString(R.string.binary_install_success, version));
			}
		} else if (id == DIALOG_SET_CUSTOM_LOCATION) {
			// Prefilled with the installer's current custom location, with "/system/xbin/" as a
			// hint. Cancelling with the back key calls removeDialog only; the listener hears about
			// it only when a button is pressed.
			dialog = new Dialog(this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
			dialog.setContentView(R.layout.edittext_dialog);
			dialog.getWindow().setBackgroundDrawable(res.getDrawable(R.drawable.dialog_bg_dark));

			ImageView icon = (ImageView) dialog.findViewById(R.id.dialog_icon);
			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
			final EditText et = (EditText) dialog.findViewById(R.id.EditTextDialogEntry);
			final Button Cancel = (Button) dialog.findViewById(R.id.Btn_Cancel);
			final Button Save = (Button) dialog.findViewById(R.id.Btn_Save);
			
			BusyboxInstaller installer = (BusyboxInstaller) BusyboxFragment.getData(1);
			
			title.setTextColor(Color.WHITE);
			message.setTextColor(Color.WHITE);
			et.setTextColor(Color.WHITE);
			et.setTextSize(16);
			et.setHint("/system/xbin/");
			
			title.setTypeface(mTitleFont);
			et.setTypeface(mMainFont);
			Cancel.setTypeface(mMainFont);
			Save.setTypeface(mMainFont);
			message.setTypeface(mMainFont);
			
			icon.setImageResource(R.drawable.ic_actionbar_edit);
			title.setText(getString(R.string.dt_custom_location));
			message.setText(getString(R.string.dm_custom_location));
			et.setText(installer.mCustomInstallLoc);
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	                removeDialog(id);
	            }
	        });    
			
			OnClickListener onClickListener = new OnClickListener() {
				public void onClick(View v) {
		            removeDialog(id);
		            // The dialog is removed before the callback; comparing v with Save is what
		            // tells Save from Cancel.
		            mOnEditTextSavedListener.onEditTextSaved(v == Save, et.getText().toString());
				}
			};
			
			Cancel.setOnClickListener(onClickListener);
			Save.setOnClickListener(onClickListener);
		} else if (id == DIALOG_MANAGE_SCRIPT) {
			// Acts on scripter.mScript, the selected script. With no script or no name it returns
			// null, and nothing is shown.
			dialog = new Dialog(this);
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
			dialog.setContentView(R.layout.dialog_manage_script);
			dialog.getWindow().setBackgroundDrawable(res.getDrawable(R.drawable.dialog_bg_dark));
			dialog.setCanceledOnTouchOutside(true);
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	                removeDialog(id);
	            }
	        });    
			
	        ImageView iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
	        TextView title = (TextView) dialog.findViewById(R.id.title);
	        
	        final Scripter scripter = (Scripter) BusyboxFragment.getData(2);
	        final Script script = scripter.mScript;
	        
	        if (script == null) return null;
	        if (script.getName() == null) return null;
	        
	        iconView.setImageResource(R.drawable.script_file);
			title.setText(script.getName());
			title.setTypeface(mTitleFont);
			
			// The order of these four entries must match the positions 0 to 3 handled in the click
			// switch below.
			List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
			ListView listView = (ListView) dialog.findViewById(R.id.List);
			
			HashMap<String, Object> runButton = new HashMap<String, Object>();
			runButton.put("text", getString(R.string.btn_run_script));
			runButton.put("img", res.getDrawable(R.drawable.ic_quickaction_terminal));
			listItems.add(runButton);
			
			HashMap<String, Object> editButton = new HashMap<String, Object>();
			editButton.put("text", getString(R.string.btn_edit_script));
			editButton.put("img", res.getDrawable(R.drawable.ic_actionbar_edit));
			listItems.add(editButton);
			
			HashMap<String, Object> deleteButton = new HashMap<String, Object>();
			deleteButton.put("text", getString(R.string.btn_delete_script));
			deleteButton.put("img", res.getDrawable(R.drawable.ic_quickaction_uninstall));
			listItems.add(deleteButton);
			
			HashMap<String, Object> setAtBootButton = new HashMap<String, Object>();
			setAtBootButton.put("text", getString(script.isSetOnBoot() ? R.string.btn_remove_set_at_boot 
					: R.string.btn_set_at_boot));
			setAtBootButton.put("img", res.getDrawable(R.drawable.refresh));
			listItems.add(setAtBootButton);
			
			DialogListAdapter adapter = new DialogListAdapter(this);
			adapter.setListItems(listItems);
	        listView.setAdapter(adapter);
	        listView.setBackgroundDrawable(res.getDrawable(R.drawable.transparent_overlay));
	        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        listView.setDivider(res.getDrawable(R.drawable.guide_line));
	        listView.setDividerHeight(1);
	        listView.setPadding(0, 15, 0, 15);
	        listView.setSelector(R.drawable.home_bg);
	        listView.setCacheColorHint(0x00000000);
	        listView.setOnItemClickListener(new OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	switch (position) {
	            		case 0: // Run Script
	            	        // The dialog cannot be cancelled, so the user waits until mHandler
	            	        // dismisses it.
	            	        mPbarDialog = new ProgressDialog(BusyboxActivity.this);
	            	        
	            			mPbarDialog.setTitle(getString(R.string.please_wait));
	            			mPbarDialog.setMessage(getString(R.string.prg_runing, script.getName()));
	        				mPbarDialog.setCanceledOnTouchOutside(false);
	        				mPbarDialog.setCancelable(false);
	            	        mPbarDialog.show();
	            			
	            	        // run the command
            		        new Thread() {
            		        	public void run() {
            		        		Looper.prepare();
            		        		
            		        		// By default scripts run through su with sh; bash is used only
            		        		// when that preference is on and Helpers reports bash as
            		        		// installed.
            		        		boolean useSu = mPrefs.getBoolean("scripter_run_as_root", true);
            		        		boolean useBash = mPrefs.getBoolean("scripter_use_bash_shell", false);
            						CMDProcessor cmd = new CMDProcessor();
            						SH sh = useSu ? cmd.su : cmd.sh;
            						String binary = "sh";
            						if (useBash && Helpers.isBinaryInstalled("bash")) binary = "bash";
            						
            						// The commands are written to tmp.sh in the files directory,
            						// overwriting it on each run, and then executed, for example
            						// as "bash <filesDir>/tmp.sh" through su.
            						String thisFile = new File(getFilesDir(), "tmp.sh").getAbsolutePath();
            						Helpers.writeNewFile(thisFile, script.getCommands());
            						
            						// The outcome and the row id go into a bundle for mHandler,
            						// which updates the database and shows the details on the main
            						// thread.
            						CommandResult result = sh.runWaitFor(binary + " " + thisFile);            						Message msg = mHandler.obtainMessage(MSG_SHOW_SCRIPT_DETAILS);
            						Bundle data = new Bundle();
            						data.putBoolean("success", result.success());
            						data.putString("stdout", result.stdout);
            						data.putString("stderr", result.stderr);
            						data.putInt("rowId", script.getRowId());
            						msg.setData(data);
            						mHandler.sendMessage(msg);
            		        	}
            		        }.start();
	            			break;
	            		case 1: // Edit Script
	            			Intent intent = new Intent(BusyboxActivity.this, EditScript.class);
	            			intent.putExtra("name", script.getName());
	            			intent.putExtra("commands", script.getCommands());
	            			intent.putExtra("isNewScript", false);
	            			startActivity(intent);
	            			break;
	            		case 2: // Delete script
	            			// The row is deleted from the database first, then from the in-memory
	            			// list, and the adapter is refreshed.
	            			scripter.mDbHelper.open(false);
	            			scripter.mDbHelper.deleteScript(script.getRowId());
	            			scripter.mDbHelper.close();
	            			scripter.mScripts.remove(script);
	            			scripter.mAdapter.notifyDataSetChanged();
	            			break;
	            		case 3: // Set at boot column
	            			scripter.mDbHelper.open(false);
	            			// Flips the flag in both places: a script currently set on boot gets 0
	            			// in the column and false in memory, and the reverse for an unset one.
	            			scripter.mDbHelper.updateField(script.getRowId(), "set_on_boot", script.isSetOnBoot() ? 0 : 1);
	        				script.setSetOnBoot(script.isSetOnBoot() ? false : true);
	        				scripter.mAdapter.notifyDataSetChanged();	
	        				scripter.mDbHelper.close();
	            			break;
	            	}
	                // Removing the dialog after any choice makes the next open rebuild it with the
	                // current script and the correct boot label.
	                removeDialog(DIALOG_MANAGE_SCRIPT);
	            }
	        });
		} else if (id == DIALOG_ROOT_ACCESS_FAILED) {
			// Not cancellable; the only way out is Exit, which finishes the activity.
			dialog = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(getString(R.string.dt_root_access_failed))
			.setCancelable(false)
	        .setMessage(getString(R.string.dm_root_access_failed))
	        .setPositiveButton(getString(R.string.db_exit), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	finish();
	            }
	        })
	        .create();
		} else if (id == DIALOG_SCRIPT_DETAILS) {
			// Returns the dialog scriptDetails built in mHandler just before showDialog was
			// called.
			dialog = mScriptDetailsDialog;
		} else if (id == DIALOG_DOWNLOAD_FAILED) {
			// The message includes the installer's current version name.
			BusyboxInstaller installer = (BusyboxInstaller) BusyboxFragment.getData(1);
			dialog = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(getString(R.string.dt_download_failed))
			.setCancelable(false)
	        .setMessage(getString(R.string.no_internet_connection, installer.mVersion.get("name")))
	        .setPositiveButton(getString(R.string.db_ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	removeDialog(id);
	            }
	        })
	        .create();
		}
		return dialog;
	}
	
	/**
	 * Builds the dialog showing a script's result. A null or empty stdout or stderr is replaced by
	 * a placeholder string. Touching outside does not close it, and cancelling removes it so the
	 * next run shows new output.
	 */
	private Dialog scriptDetails(String scriptName, boolean success, String stdout, String stderr) {
		Dialog details = new Dialog(this);
		details.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		details.setContentView(R.layout.dialog_script_details);
		Resources res = getResources();
		details.getWindow().setBackgroundDrawable(res.getDrawable(R.drawable.dialog_bg_dark));
		details.setCanceledOnTouchOutside(false);
		
		TextView title = (TextView) details.findViewById(R.id.TITLEBAR_TEXT);
		ImageView image = (ImageView) details.findViewById(R.id.TITLEBAR_IMAGE);
		TextView script_details = (TextView) details.findViewById(R.id.script_details);
		TextView script_output = (TextView) details.findViewById(R.id.script_output);
		TextView script_errors = (TextView) details.findViewById(R.id.script_errors);
		
		title.setText(scriptName);
		image.setImageResource(R.drawable.script_file);
		String msg = getString(success ? R.string.dm_script_success : R.string.dm_script_failed);
		script_details.setText(msg);
		script_output.setText(stdout == null || stdout.equals("") ? getString(R.string.dm_script_output) : stdout);
		script_errors.setText(stderr == null || stderr.equals("") ? getString(R.string.dm_script_error) : stderr);

		title.setTypeface(mTitleFont);
		script_details.setTypeface(mMainFont);
		script_output.setTypeface(mMainFont);
		script_errors.setTypeface(mMainFont);
		TextView script_output_title = (TextView) details.findViewById(R.id.script_output_title);
		script_output_title.setTypeface(mTitleFont);
		TextView script_errors_title = (TextView) details.findViewById(R.id.script_errors_title);
		script_errors_title.setTypeface(mTitleFont);
		
		details.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                removeDialog(DIALOG_SCRIPT_DETAILS);
            }
        });  
		return details;
	}
	
	/**
	 * These are showDialog ids; the MSG_ values below are a separate set used only as mHandler's
	 * msg.what.
	 */
	static final int DIALOG_WELCOME = 0;
	static final int DIALOG_SHARE = 1;
	static final int DIALOG_INSTALL_SUCCESS = 2;
	static final int DIALOG_INSTALL_FAILED = 3;
	static final int DIALOG_SET_CUSTOM_LOCATION = 4;
	static final int DIALOG_MANAGE_SCRIPT = 5;
	static final int DIALOG_SCRIPT_DETAILS = 6;
	static final int DIALOG_ROOT_ACCESS_FAILED = 7;
	static final int DIALOG_DOWNLOAD_FAILED = 8;
	static final int DIALOG_NEW_VERSION = 9;

	private static final int MSG_SHOW_SCRIPT_DETAILS = 0;
	private static final int MSG_SHOW_ROOT_ERROR_DIALOG = 1;
	private static final int MSG_SHOW_WELCOME_MSG = 2;
	/**
	 * 9 only has to differ from the other MSG_ values, because only mHandler reads it.
	 */
	private static final int MSG_NEW_VERSION_DIALOG = 9;
	
	/**
	 * One adapter feeds both the ViewPager and SwipeyTabs, so the page count and the tab count
	 * both come from mTitles. FragmentPagerAdapter calls getItem only when it has no fragment yet
	 * for that position.
	 */
	class SwipeyTabsPagerAdapter extends FragmentPagerAdapter 
		implements SwipeyTabsAdapter {
	    
		private final Context mContext;
		
		public SwipeyTabsPagerAdapter(Context context, FragmentManager fm) {
	        super(fm);
	        this.mContext = context;
	    }

	    @Override
	    public Fragment getItem(int position) {
	        return BusyboxFragment.newInstance(position);
	    }

	    @Override
	    public int getCount() {
	        return mTitles.length;
	    }
	    	    
		@Override
		public TextView getTab(final int position, SwipeyTabs root) {
            // Each tab is a TextView inflated without being attached to root; tapping it moves the
            // pager to that tab's position.
            TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.swipey_tab_indicator, root, false);
            view.setText(mTitles[position]);
            view.setTypeface(mTitleFont);
            view.setTextSize(20);
            view.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                mViewPager.setCurrentItem(position);
	            }
	        });
    		
	        return view;
	    }	    
	}
}

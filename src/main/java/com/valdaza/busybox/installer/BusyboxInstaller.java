/*
 * Lets the user pick a binary build and an install directory, then downloads and installs it with
 * root commands. The constructor binds views and starts a worker thread that parses the version
 * list and system info, then posts MSG_INIT_INSTALLER so mHandler fills the spinners and wires the
 * listeners. An install click records the chosen version, download path and location in fields. It
 * then installs at once if the file is already in app storage, or runs a Downloader whose status
 * messages return to mHandler. A finished download goes either to the AdvancedInstaller activity
 * or to installBinary, whose worker thread reports progress and completion back through mHandler.
 */
package com.valdaza.busybox.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdaza.busybox.installer.util.BinaryInstaller;
import com.valdaza.busybox.installer.util.CMDProcessor;
import com.valdaza.busybox.installer.util.Downloader;
import com.valdaza.busybox.installer.util.Helpers;
import com.valdaza.busybox.installer.util.VersionParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class BusyboxInstaller {

	private static final String TAG = "BusyboxInstaller";

	/**
	 * Preference key for the custom install directory; a value is only saved after it passes the
	 * isDirectory check.
	 */
	private static final String KEY_CUSTOM_LOCATION = "custom_install_location";

	/**
	 * Position in the busybox_install_locations array that stands for a user-entered directory;
	 * both the location listener and the install click compare against it.
	 */
	private static final int CUSTOM_LOCATION_INDEX = 2;

	/**
	 * Codes handled by mHandler's switch; download status arrives in the same switch under
	 * Downloader.STATUS_UPDATE, with the kind of event in arg2.
	 */
	private static final int MSG_INIT_INSTALLER = 0;
	private static final int MSG_INSTALL_COMPLETE = 1;
	private static final int MSG_UPDATE_PBAR = 2;

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefsEditor;

	private Activity mActivity;
	private ViewGroup mRootView;

	private Animation mAppear, mDisappear;

	/**
	 * Each map is read by the keys "name", "binary" and "url"; list index equals version spinner
	 * position and index into mVersionNames.
	 */
	private List<HashMap<String, String>> mBusyboxVersions;

	private int mInitialSpinPos;

	/**
	 * Set on each install click and read later by startAdvancedInstaller for the "name" extra.
	 */
	protected HashMap<String, String> mVersion;
	/**
	 * Absolute path under the app's files directory whose file name is the last segment of the
	 * selected URL.
	 */
	private String mDownloadPath;
	private String mBinaryName;

	protected LinearLayout mLoadingProgress;
	protected LinearLayout mSymlinkCheckBoxLayout;
	protected LinearLayout mAdvInstallCbLayout;
	protected ScrollView mScrollView;

	private String[] mVersionNames;

	protected Button mInstallButton;

	protected CheckBox mAdvInstallCheckBox;
	protected CheckBox mSymlinkAppletsCheckBox;

	protected Spinner mSpinBusyboxVersions;
	protected Spinner mSpinInstallLocations;

	protected TextView mTvBusyboxLocation;
	protected TextView mTvBusyboxVersion;
	protected TextView mTvSystemStorage;
	protected TextView mTvPhoneModel;
	protected TextView mTvRomVersion;

	protected TextView mCbSymlinkAppletsText;
	protected TextView mCbAdvInstallerText;

	private Downloader mDownloader;
	private ProgressDialog mPbarDialog;

	/**
	 * Written by the loader thread and again after each install, then shown by setSystemInfo on
	 * the handler thread.
	 */
	protected String mBusyboxLocation;
	protected String mBusyboxVersion;
	protected String mSystemStorage;
	private String mPhoneModel;
	private String mRomVersion;
	/**
	 * Starts as the stored preference, or "" when none was saved; replaced whenever a valid custom
	 * directory is entered.
	 */
	protected String mCustomInstallLoc;
	/**
	 * Resolved on each install click, either from the location spinner text or from
	 * mCustomInstallLoc.
	 */
	private String mInstallLocation;

	/**
	 * mErrorMessage becomes SYSTEM_ERROR_MESSAGE only when running busybox after install fails
	 * with a linker or permission error in stderr; otherwise it stays DEFAULT_ERROR_MESSAGE.
	 */
	static final int SYSTEM_ERROR_MESSAGE = 0;
	static final int DEFAULT_ERROR_MESSAGE = 1;

	protected int mErrorMessage;
	protected String mStderr;

	/**
	 * Field initializers, including mHandler, run before this body, so the handler already exists
	 * when the loader thread started at the end posts to it.
	 */
	public BusyboxInstaller(Activity act, ViewGroup root) {

		mActivity = act;
		mRootView = root;

		mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		mPrefsEditor = mPrefs.edit();
		mCustomInstallLoc = mPrefs.getString(KEY_CUSTOM_LOCATION, "");

		mAppear = AnimationUtils.loadAnimation(mActivity, R.anim.appear);
		mDisappear = AnimationUtils.loadAnimation(mActivity, R.anim.disappear);

		mLoadingProgress = (LinearLayout) root.findViewById(R.id.loading_progress);
		mSymlinkCheckBoxLayout = (LinearLayout) root.findViewById(R.id.symlink_applets_layout);
		mAdvInstallCbLayout = (LinearLayout) root.findViewById(R.id.adv_installer_cb_layout);
		mScrollView = (ScrollView) root.findViewById(R.id.installer_view);
		mInstallButton  = (Button) root.findViewById(R.id.btn_install);
		mAdvInstallCheckBox = (CheckBox) root.findViewById(R.id.cb_adv_installer);
		mSymlinkAppletsCheckBox = (CheckBox) root.findViewById(R.id.cb_symlink_applets);
		mSpinBusyboxVersions = (Spinner) root.findViewById(R.id.spin_versions);
		mSpinInstallLocations = (Spinner) root.findViewById(R.id.spin_locations);

		mTvBusyboxLocation = (TextView) root.findViewById(R.id.tv_busybox_location);
		mTvBusyboxVersion = (TextView) root.findViewById(R.id.tv_busybox_ver);
		mTvSystemStorage = (TextView) root.findViewById(R.id.tv_storage);
		mTvPhoneModel = (TextView) root.findViewById(R.id.tv_model);
		mTvRomVersion = (TextView) root.findViewById(R.id.tv_rom);

		mCbSymlinkAppletsText = (TextView) root.findViewById(R.id.cb_symlink_applets_text);
		mCbAdvInstallerText = (TextView) root.findViewById(R.id.cb_adv_installer_text);

		loadInstaller();
	}

	/**
	 * Views that are not text views, including null results from a failed lookup, are skipped
	 * because instanceof is false for them.
	 */
	private void setFont(Typeface tf, View... views) {
		for (View view : views)
			if (view instanceof TextView)
				((TextView) view).setTypeface(tf);
			else if (view instanceof Button)
				((Button) view).setTypeface(tf);
	}

	/**
	 * Resolves each id inside mRootView and hands the result array to the View overload, which
	 * skips ids that found nothing.
	 */
	private void setFont(Typeface tf, int...ids) {
		View[] views = new View[ids.length];
		for (int i = 0; i < views.length; i++)
			views[i] = mRootView.findViewById(ids[i]);
		setFont(tf, views);
	}

	/**
	 * Each string resource takes one format argument; called once the loader has filled the fields
	 * and again after every install.
	 */
	protected void setSystemInfo() {
		mTvBusyboxLocation.setText(mActivity.getString(R.string.tv_busybox_location, mBusyboxLocation));
		mTvBusyboxVersion.setText(mActivity.getString(R.string.tv_busybox_ver, mBusyboxVersion));
		mTvSystemStorage.setText(mActivity.getString(R.string.tv_storage, mSystemStorage));
		mTvPhoneModel.setText(mActivity.getString(R.string.tv_model, mPhoneModel));
		mTvRomVersion.setText(mActivity.getString(R.string.tv_rom, mRomVersion));
	}

	/**
	 * Runs on mHandler's thread only after the loader thread has filled mVersionNames,
	 * mInitialSpinPos and the info strings.
	 */
	private void initInstaller() {

		mLoadingProgress.startAnimation(mDisappear);
		mLoadingProgress.setVisibility(View.GONE);

		mScrollView.setVisibility(View.VISIBLE);
		mScrollView.startAnimation(mAppear);

		// Set up Busybox version spinner ...
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, mVersionNames);
		arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinBusyboxVersions.setAdapter(arrAdapter);
		mSpinBusyboxVersions.setSelection(mInitialSpinPos);

		// Set up location spinner ...
		String[] locations = mActivity.getResources().getStringArray(R.array.busybox_install_locations);
		ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(
				mActivity, android.R.layout.simple_spinner_item, locations);
		locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinInstallLocations.setAdapter(locationAdapter);

		setSystemInfo();

		setFont(
				BusyboxActivity.mMainFont,
				new View[] { mTvBusyboxLocation,
						mTvBusyboxVersion, mTvSystemStorage, mTvPhoneModel,
						mTvRomVersion, mCbAdvInstallerText, mCbSymlinkAppletsText,
						mInstallButton });

		setFont(BusyboxActivity.mMainFont,
				R.id.spin_versions_text,
				R.id.spin_locations_text,
				R.id.tv_rooted);

		// Listeners are attached before the checkboxes are restored below, so a restored state
		// that differs from the layout's starts onCheckedChanged, which saves the value again and
		// updates the symlink row.
		mSpinBusyboxVersions.setOnItemSelectedListener(mOnSelectBusyboxListener);
		mSpinInstallLocations.setOnItemSelectedListener(mOnSelectLocationListener);
		mSymlinkAppletsCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mAdvInstallCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mCbSymlinkAppletsText.setOnClickListener(mOnCheckBoxClickListener);
		mCbAdvInstallerText.setOnClickListener(mOnCheckBoxClickListener);
		mInstallButton.setOnClickListener(mOnInstallListener);

		mSymlinkAppletsCheckBox.setChecked(mPrefs.getBoolean("symlink_applets", true));
		mAdvInstallCheckBox.setChecked(mPrefs.getBoolean("adv_install", false));
	}

	/**
	 * No-argument Handler, so messages are handled on the looper of the thread that builds this
	 * object; worker threads and the Downloader reach the UI only through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_INIT_INSTALLER:
				initInstaller();
				break;

			case MSG_INSTALL_COMPLETE:

				// Null when completion follows a path that never created the dialog.
				if (mPbarDialog != null)
					mPbarDialog.dismiss();

				BusyboxActivity act = BusyboxActivity.getActivity();
				boolean success = msg.getData().getBoolean("success");

				// If the installed binary was busybox, refresh the applet list
				if (mBinaryName.equals("busybox")) {
					// Element 0 of the fragment data is cast to AppletList so its applets are
					// reloaded after a new busybox.
					AppletList appletList = (AppletList)
							BusyboxFragment.getData(0);
					appletList.reloadApplets();
				}

				// The "success" flag is the installSuccess value put in the bundle by
				// installBinary's worker.
				int dialog = success ? BusyboxActivity.DIALOG_INSTALL_SUCCESS : BusyboxActivity.DIALOG_INSTALL_FAILED;

				// Set downloading icon off
				act.mTitleBar.showProgressSpinner(false);
				mInstallButton.setEnabled(true);

				setSystemInfo(); // Refresh system info texts

				// Skips the dialog while the activity is finishing.
				if (!act.isFinishing())
					act.showDialog(dialog);

				break;

			case MSG_UPDATE_PBAR:
				// Sent only by installBinary's worker, which runs after mPbarDialog has been
				// created.
				mPbarDialog.setMessage(msg.getData().getString("msg"));
				break;

				//***************************************
				// BEGIN utils.Downloader OPERATIONS
				//***************************************

			case Downloader.STATUS_UPDATE: // Message sent by the Downloader

				BusyboxActivity activity = BusyboxActivity.getActivity();
				TitleBar titleBar = activity.mTitleBar;

				switch (msg.arg2) {

				case Downloader.ERROR_OCCURRED: // Download error

					titleBar.hideProgressHorizontal();
					titleBar.showProgressSpinner(false);

					mInstallButton.setEnabled(true);

					if (!activity.isFinishing())
						activity.showDialog(BusyboxActivity.DIALOG_DOWNLOAD_FAILED); // Show download error dialog
					break;

				// Only the bar is hidden here; the spinner and button are restored by the title
				// bar cancel listener set at install time.
				case Downloader.DOWNLOAD_ABORTED: // Download cancelled

					titleBar.hideProgressHorizontal();
					break;

				case Downloader.DOWNLOAD_FINISHED: // Download complete

					titleBar.hideProgressHorizontal();

					// The advanced installer applies only when its checkbox is ticked and the
					// binary is busybox; every other case installs directly.
					if (mAdvInstallCheckBox.isChecked() && mBinaryName.equals("busybox"))
						startAdvancedInstaller();
					else
					{
						if (!mActivity.isFinishing()) installBinary();
					}

					break;

				case Downloader.PROGRESS_CHANGED: // Download progress

					// Get current download progress, never below 0
					int progress = mDownloader.getProgress() < 0 ? 0 : mDownloader.getProgress();
					int percent = (int) Math.floor(progress / 100.0 * 100);
					titleBar.updateProgressHorizontal(
							null, progress, 100, percent,
							""); // Set progress bar values

					break;
				}

				break;
			}
		}
	};

	/**
	 * Tapping a label toggles its checkbox, which in turn starts mOnCheckedChangeListener so the
	 * preference is saved too.
	 */
	private View.OnClickListener mOnCheckBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cb_symlink_applets_text:
				mSymlinkAppletsCheckBox.setChecked(!mSymlinkAppletsCheckBox.isChecked());
				break;
			case R.id.cb_adv_installer_text:
				mAdvInstallCheckBox.setChecked(!mAdvInstallCheckBox.isChecked());
				break;
			}
		}
	};

	/**
	 * Each change is committed at once; ticking advanced install hides the symlink row as
	 * INVISIBLE, keeping its space, and unticking shows it again if not already visible.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			if (view == mSymlinkAppletsCheckBox) {
				mPrefsEditor.putBoolean("symlink_applets", isChecked);
				mPrefsEditor.commit();
			} else if (view == mAdvInstallCheckBox) {
				mPrefsEditor.putBoolean("adv_install", isChecked);
				mPrefsEditor.commit();
				if (isChecked) {
					mSymlinkCheckBoxLayout.startAnimation(mDisappear);
					mSymlinkCheckBoxLayout.setVisibility(View.INVISIBLE);
				} else {
					if (mSymlinkCheckBoxLayout.getVisibility() != View.VISIBLE) {
						mSymlinkCheckBoxLayout.setVisibility(View.VISIBLE);
						mSymlinkCheckBoxLayout.startAnimation(mAppear);
					}
				}
			}
		}
	};

	/**
	 * Builds other than busybox hide both option rows as GONE; choosing busybox restores them,
	 * with the symlink row left INVISIBLE while advanced install is ticked.
	 */
	private AdapterView.OnItemSelectedListener mOnSelectBusyboxListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        	// Child 0 of the spinner is the view of the selected item; it can be null before
        	// layout, hence the check.
        	TextView tv = (TextView) parent.getChildAt(0);
        	if (tv != null) {
        		tv.setTextColor(Color.WHITE);
        		tv.setTypeface(BusyboxActivity.mTitleFont);
        	}

        	if (!mBusyboxVersions.get(position).get("binary").equals("busybox")) {
        		if (mSymlinkCheckBoxLayout.getVisibility() == View.VISIBLE) {
        			mSymlinkCheckBoxLayout.startAnimation(mDisappear);
        			mSymlinkCheckBoxLayout.setVisibility(View.GONE);
        		}
        		if (mAdvInstallCbLayout.getVisibility() == View.VISIBLE) {
        			mAdvInstallCbLayout.startAnimation(mDisappear);
        			mAdvInstallCbLayout.setVisibility(View.GONE);
        		}
        	} else {
        		if (mSymlinkCheckBoxLayout.getVisibility() == View.GONE) {
        			int visibility = mAdvInstallCheckBox.isChecked() ?
        					View.INVISIBLE : View.VISIBLE;
        			mSymlinkCheckBoxLayout.setVisibility(visibility);
        			if (visibility == View.VISIBLE) {
        				mSymlinkCheckBoxLayout.startAnimation(mAppear);
        			}
        		}
                	if (mAdvInstallCbLayout.getVisibility() == View.GONE) {
                		mAdvInstallCbLayout.startAnimation(mAppear);
                		mAdvInstallCbLayout.setVisibility(View.VISIBLE);
                	}
        		}
        	}

        	public void onNothingSelected(AdapterView<?> parent) {
		}
    };

	/**
	 * Choosing the custom entry opens a text dialog; the result either saves the directory or
	 * returns the spinner to position 0.
	 */
	private AdapterView.OnItemSelectedListener mOnSelectLocationListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			TextView tv = (TextView) parent.getChildAt(0);
        	if (tv != null) {
        		tv.setTextColor(Color.WHITE);
        		tv.setTypeface(BusyboxActivity.mTitleFont);
        	}

			// Open a text input dialog for entering custom location
        	if (position == CUSTOM_LOCATION_INDEX) {
    			BusyboxActivity act = BusyboxActivity.getActivity();
    			// The listener is registered before showDialog so the dialog's result reaches this
    			// callback.
    			act.setOnEditTextSavedListener(
    				new BusyboxActivity.OnEditTextSavedListener() {
    					@Override
    					public void onEditTextSaved(boolean saved, String text) {

    						if (saved) {

    							// Check if it's a valid directory
    							if (!(new File(text).isDirectory())) {
    	        					Toast toast = Toast.makeText(mActivity,
    	        							mActivity.getString(R.string.invalid_directory, text), Toast.LENGTH_LONG);
    	        					toast.show();
    	    						mSpinInstallLocations.setSelection(0);

    							} else {

    								// Valid directory, save it
    								SharedPreferences.Editor editor = mPrefs.edit();
    								editor.putString(KEY_CUSTOM_LOCATION, text);
    								// Force editor to write preferences to disk
    								editor.commit();
    								mCustomInstallLoc = text;
    							}

    						} else {
    							// Cancelling the dialog also moves the spinner back to 0, so the
    							// custom entry stays selected only after a directory was saved.
    							mSpinInstallLocations.setSelection(0);
    						}
    					}
    				});
        		BusyboxActivity.getActivity()
        			.showDialog(BusyboxActivity.DIALOG_SET_CUSTOM_LOCATION);
        	}
        }

        public void onNothingSelected(AdapterView<?> parent) {
		}
    };

	private View.OnClickListener mOnInstallListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// Show downloading icon
			mInstallButton.setEnabled(false);
			TitleBar titleBar = BusyboxActivity.getActivity().mTitleBar;
			titleBar.showProgressSpinner(true);

			// Get the download url
			mVersion =
					mBusyboxVersions.get(mSpinBusyboxVersions.getSelectedItemPosition());
			mBinaryName = mVersion.get("binary");
			String url = mVersion.get("url");

			// Set download destination path in app storage folder
			String filename = url.substring(url.lastIndexOf("/") + 1);
			mDownloadPath =
					new File(mActivity.getFilesDir(), filename).getAbsolutePath();

			// Set install location
			if (mSpinInstallLocations.getSelectedItemPosition() == BusyboxInstaller.CUSTOM_LOCATION_INDEX) {
				mInstallLocation = mCustomInstallLoc;
			} else {
				mInstallLocation =
						(String) mSpinInstallLocations.getSelectedItem();
			}

			// Check if binary has already been downloaded, if so install it
			if (new File(mDownloadPath).exists()) {
				if (mAdvInstallCheckBox.isChecked() && mBinaryName.equals("busybox"))
					startAdvancedInstaller();
				else
				{
					installBinary();
				}
			} else {
				// Initialize progress horizontal in the TitleBar
				titleBar.showProgressHorizontal(
						100, 0, true, mActivity.getString(R.string.prg_downloading),
						true, 0, false, true);
				// Cancel stops the downloader and restores the spinner and button; the horizontal
				// bar itself is hidden in the handler's DOWNLOAD_ABORTED case.
				titleBar.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TitleBar titleBar = BusyboxActivity.getActivity().mTitleBar;
						titleBar.showProgressSpinner(false);
						mDownloader.stopDownload();
						mInstallButton.setEnabled(true);
					}
				});
				// Start download
				mDownloader = new Downloader(url, mDownloadPath);
				// Set download handler
				mDownloader.setHandler(mHandler);
				mDownloader.setId(0);
				// Start download
				new Thread(mDownloader).start();
			}
		}
	};

    /**
     * Does the slow parsing and system queries off the UI thread; no view is touched here, only
     * fields read later by initInstaller.
     */
    private void loadInstaller() {
        new Thread() {
            public void run() {
                Looper.prepare();
                Log.i(TAG, "Loading installer ... ");
                VersionParser parser = new VersionParser();
                mBusyboxVersions = parser.getBusyboxVersions();
                mInitialSpinPos = parser.getInitialSpinPosition();
                // The value returned for these preferences is stored back under
                // "last_busybox_version".
                int latestVersion = parser.getLatestVersion(mPrefs);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putInt("last_busybox_version",
                		latestVersion);
                editor.commit();
                int numOfVersions = mBusyboxVersions.size();
                mVersionNames = new String[numOfVersions];
                for (int i = 0; i < numOfVersions; i++) {
                	mVersionNames[i] = mBusyboxVersions.get(i).get("name");
                }
                mBusyboxLocation = Helpers.getBinaryDir("busybox");
                mBusyboxVersion = Helpers.getBusyboxVersion("busybox");
                mSystemStorage =
                		Helpers.getAvailableSystemStorage(mActivity);
                mRomVersion = Helpers.getRomVersion();
                mPhoneModel = Build.MODEL;
                // Posting last makes all fields above visible to initInstaller before it runs.
                mHandler.sendEmptyMessage(MSG_INIT_INSTALLER);
            }
        }.start();
    }

	/**
	 * The progress dialog is made and shown on the calling thread before the worker starts; the
	 * worker only changes its text through MSG_UPDATE_PBAR.
	 */
	private void installBinary() {
		mPbarDialog = new ProgressDialog(mActivity);
		mPbarDialog.setTitle(mActivity.getString(R.string.please_wait));
		mPbarDialog.setMessage(mActivity.getString(R.string.prg_installing, mBinaryName));
		mPbarDialog.show();

		new Thread() {
			public void run() {

				Looper.prepare();
				boolean installSuccess = false;
				final BinaryInstaller installer =
						new BinaryInstaller(mDownloadPath, mInstallLocation, mBinaryName);
				// Reset on each run so an error from an earlier install is not reported again.
				mErrorMessage = DEFAULT_ERROR_MESSAGE;

				Message msg = mHandler.obtainMessage(MSG_UPDATE_PBAR);
				Bundle data = new Bundle();

				// Checking for any previous installs of currently selected binary ...
				if (Helpers.isBinaryInstalled(mBinaryName)) {
					data.putString("msg", mActivity.getString(R.string.prg_remove_old, mBinaryName));
					msg.setData(data);
					mHandler.sendMessage(msg);

					// Remove old installed binary
					String binaryPath = Helpers.getBinaryPath("busybox", mBinaryName);
					Helpers.setMount(binaryPath, "rw"); // Remount as R/W
					CMDProcessor cmd = new CMDProcessor();
					cmd.su.runWaitFor("busybox rm " + "\"" + binaryPath + "\"");
					Helpers.setMount(binaryPath, "ro"); // Remount as R/O

					msg = mHandler.obtainMessage(MSG_UPDATE_PBAR);
					data = new Bundle();
					data.putString("msg", mActivity.getString(R.string.prg_installing, mBinaryName));
					msg.setData(data);
					mHandler.sendMessage(msg);
				}

				// If installBinary returns false, installSuccess stays false and no symlinks are
				// made.
				if (installer.installBinary()) {

					// Check if installed correctly and logging potential errors
					// That's applicable for only the busybox binary, all others are uncheckable
					if (mBinaryName.equals("busybox")) {
						// Running busybox through sh shows whether it executes; stderr containing
						// linker or permission text sets SYSTEM_ERROR_MESSAGE and keeps the output
						// in mStderr.
						CMDProcessor.CommandResult result = new CMDProcessor().sh.runWaitFor("busybox");
						if (!result.success()) {
							if (result.stderr != null) {
								if (result.stderr.contains("CANNOT LINK EXECUTABLE") ||
										result.stderr.contains("reloc_library") ||
										result.stderr.contains("permission denied")) {
									mErrorMessage = SYSTEM_ERROR_MESSAGE;
									mStderr = result.stderr;
								}
							}
						}
						installSuccess = Helpers.isBusyboxInstalled();
					} else
						installSuccess = true;

					// Symlinking applies only to busybox with its checkbox ticked, and its result
					// does not change installSuccess.
					if (mSymlinkAppletsCheckBox.isChecked() &&
							mBinaryName.equals("busybox")) {
						msg = mHandler.obtainMessage(MSG_UPDATE_PBAR);
						data = new Bundle();
						data.putString("msg", mActivity.getString(R.string.prg_symlinking));
						msg.setData(data);
						mHandler.sendMessage(msg);
						installer.symlinkBusybox(mInstallLocation);
					}
				}

				/* Common operations */
				mSystemStorage = Helpers.getAvailableSystemStorage(mActivity);
				if (mBinaryName.equals("busybox")) {
					mBusyboxLocation = Helpers.getBinaryDir("busybox");
					mBusyboxVersion = Helpers.getBusyboxVersion("busybox");
				}
				// Always sent last, so the handler dismisses the dialog and re-enables the button
				// however the install ended.
				msg = mHandler.obtainMessage(MSG_INSTALL_COMPLETE);
				Bundle successData = new Bundle();
				successData.putBoolean("success", installSuccess);
				msg.setData(successData);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Ends the install flow here, so the spinner and button are restored before handing the
	 * downloaded file, location and version name to AdvancedInstaller.
	 */
	private void startAdvancedInstaller() {
		BusyboxActivity.getActivity().mTitleBar.showProgressSpinner(false);
    	mInstallButton.setEnabled(true);
    	Intent intent = new Intent(mActivity, AdvancedInstaller.class);
    	intent.putExtra("busybox_path", mDownloadPath);
    	intent.putExtra("install_location", mInstallLocation);
    	intent.putExtra("busybox_name", mVersion.get("name"));
    	mActivity.startActivity(intent);
	}

}

/*
 * Settings screen that loads its entries from XML, routes clicks on five of them to one click
 * handler, and reacts to preference changes by scheduling or cancelling a weekly update-check
 * alarm through UpdateHelper or by setting the global debug flag. Clicks open one of three managed
 * dialogs (weekly schedule picker, busybox removal confirmation, debug-mode notice) or start
 * outside activities. Busybox removal and logcat capture run on worker threads that report back
 * through mHandler, which dismisses the shared progress dialog mPbarDialog; each job assigns
 * mPbarDialog before starting its thread. The schedule is kept as three ints, a 1-based day of
 * week plus hour and minute, which the schedule dialog writes and the change listener reads.
 */
package com.valdaza.busybox.installer;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valdaza.busybox.installer.util.CMDProcessor;
import com.valdaza.busybox.installer.util.Constants;
import com.valdaza.busybox.installer.util.Helpers;
import com.valdaza.busybox.installer.util.UpdateHelper;

import java.io.File;

public class BusyboxPreferences extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, OnPreferenceClickListener {
	
	private static final String TAG = "BusyboxPreferences";
	
	/**
	 * Public preference keys; the day, hour and minute keys together hold the weekly check time,
	 * read with defaults of day 1 at 12:00 when unset.
	 */
	public static final String KEY_CHECK_AT_BOOT = "check_at_boot_for_new_versions";
	public static final String KEY_HOUR_OF_DAY = "busybox_check_hour_of_day";
	public static final String KEY_MIN_OF_HOUR = "busybox_check_min_of_hour";
	public static final String KEY_DAY_OF_WEEK = "busybox_check_day_of_week";
	public static final String KEY_LAST_BUSYBOX_VERSION = "last_busybox_version";
	public static final String KEY_UPDATE_CHECKER = "check_weekly_for_new_versions";
	
	public static final String KEY_RUN_SCRIPT_AS_ROOT = "scripter_run_as_root";
	public static final String KEY_USE_BASH_SHELL = "scripter_use_bash_shell";
	
	public static final int LAST_VERSION_NUMBER = 1201;
	
	private static final String KEY_VERSION_INFO = "version_info";
	private static final String KEY_SCHEDULE_TIME = "busybox_check_time";
	private static final String KEY_DELETE_BUSYBOX = "delete_busybox";
	private static final String KEY_EMAIL_LOGCAT = "email_logcat";
	private static final String KEY_GO_PRO = "go_pro";
	private static final String KEY_CREDITS = "credits";
	private static final String KEY_DEBUG_MODE = "debug_mode";
	
	/**
	 * What codes handled by mHandler, sent by the removal thread and the logcat thread
	 * respectively.
	 */
	private static final int MSG_REMOVED_BUSYBOX = 0;
	private static final int MSG_SEND_LOGCAT = 1;
	
	/**
	 * Ids passed to showDialog and built in onCreateDialog; every close path calls removeDialog
	 * with the id, so the next showDialog builds the dialog afresh and rereads the saved schedule.
	 */
	private static final int DIALOG_SET_SCHEDULE = 0;
	private static final int DIALOG_CONFIRM_DELETE = 1;
	private static final int DIALOG_DEBUG_MODE_DISABLED = 2;

	private ProgressDialog mPbarDialog;
	private SharedPreferences mPrefs;

	private PreferenceScreen mTime;
	private PreferenceScreen mDeleteBusybox;
	private PreferenceScreen mEmailLogcat;
	private PreferenceScreen mGoPro;
	private PreferenceScreen mCredits;

	private Typeface mMainFont;
	private Typeface mTitleFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Holo themes start at API 11, so older devices get the black theme; the theme is set
		// before super.onCreate so the window is created with it.
		if (Build.VERSION.SDK_INT >= 11) {
			setTheme(android.R.style.Theme_Holo);
		} else {
			setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.busybox_prefs);

		// Registered here and unregistered in onDestroy, so the listener lives only as long as the
		// activity.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mPrefs.registerOnSharedPreferenceChangeListener(this);

		mTitleFont = Typeface.createFromAsset(getAssets(), "fonts/sonysketch.ttf");
		mMainFont = Typeface.createFromAsset(getAssets(), "fonts/default.ttf");

		// The casts expect each key to be declared as a PreferenceScreen in busybox_prefs; a key
		// not found there gives null and the listener calls below would throw.
		PreferenceScreen prefScreen = getPreferenceScreen();
		mTime = (PreferenceScreen) prefScreen.findPreference(KEY_SCHEDULE_TIME);
		mDeleteBusybox = (PreferenceScreen) prefScreen.findPreference(KEY_DELETE_BUSYBOX);
		mEmailLogcat = (PreferenceScreen) prefScreen.findPreference(KEY_EMAIL_LOGCAT);
		mGoPro = (PreferenceScreen) prefScreen.findPreference(KEY_GO_PRO);
		mCredits = (PreferenceScreen) prefScreen.findPreference(KEY_CREDITS);

		mDeleteBusybox.setOnPreferenceClickListener(this);
		mEmailLogcat.setOnPreferenceClickListener(this);
		mTime.setOnPreferenceClickListener(this);
		mGoPro.setOnPreferenceClickListener(this);
		mCredits.setOnPreferenceClickListener(this);

		String version = "";
		// If the package lookup fails, the version entry keeps its XML summary and the failure is
		// only logged.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionName;
			PreferenceScreen mVersionInfo = (PreferenceScreen) prefScreen
					.findPreference(KEY_VERSION_INFO);
			mVersionInfo.setSummary(version);
		} catch (PackageManager.NameNotFoundException e) {
			Log.wtf(TAG, "Failed getting version info");
		}

	}

	@Override
	protected void onDestroy() {
		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Created during construction of the activity on the main thread, so it handles messages
	 * there: it dismisses mPbarDialog and then touches views or starts activities on behalf of the
	 * worker threads.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

				case MSG_REMOVED_BUSYBOX:
					mPbarDialog.dismiss();
					// The installer object can be null here, in which case the system-info refresh
					// is skipped but the toast still shows.
					BusyboxInstaller installer = (BusyboxInstaller) BusyboxFragment
							.getData(1);
					if (installer != null) installer.setSystemInfo();
					Toast.makeText(getApplicationContext(),
							getString(R.string.removed_busybox), Toast.LENGTH_SHORT)
							.show();
					break;

				case MSG_SEND_LOGCAT:
					mPbarDialog.dismiss();
					// Builds a send intent whose body lists device and build details after a
					// separator line and whose stream extra is the logcat file, given as a file
					// URI built from the path in the message bundle.
					String text = "Attached is a logcat generated by "
							+ getString(R.string.app_name);
					String model = "model: " + Build.MODEL + "\n";
					String brand = "brand: " + Build.BRAND + "\n";
					String device = "device: " + Build.DEVICE + "\n";
					String display = "display: " + Build.DISPLAY + "\n";
					String hardware = "hardware: " + Build.HARDWARE + "\n";
					String manufacturer = "manufacturer: "
							+ Build.MANUFACTURER + "\n";
					String sdkVersion = "sdk version: "
							+ Build.VERSION.SDK_INT + "\n\n";

					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("text/plain");
					email.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "support@mail.example" });
					email.putExtra(android.content.Intent.EXTRA_SUBJECT,
							getString(R.string.app_name));
					// The "logcat" key must match the one sendLogcat puts into the bundle.
					String log = msg.getData().getString("logcat");
					email.putExtra(android.content.Intent.EXTRA_STREAM,
							Uri.parse("file://" + log));
					email.putExtra(
							android.content.Intent.EXTRA_TEXT,
							text
									+ "\n\n----------------------------\n"
									+ model + brand + device + display
									+ hardware + manufacturer + sdkVersion);
					startActivity(Intent.createChooser(email,
							getString(R.string.ps_email_logcat)));
					break;
			}

			
		}
		
	};

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Stays null for any id other than the three dialog constants.
		Dialog dialog = null;
		if (id == DIALOG_SET_SCHEDULE) {
			
			Resources res = getResources();
			
			dialog = new Dialog(BusyboxPreferences.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_schedule_week);
			
			dialog.getWindow().setBackgroundDrawable(res.getDrawable(R.drawable.dialog_bg_dark));
			
			ImageView titleIcon = (ImageView) dialog.findViewById(R.id.TITLEBAR_IMAGE);
			TextView title = (TextView) dialog.findViewById(R.id.TITLEBAR_TEXT);
			final Spinner spinDay = (Spinner) dialog.findViewById(R.id.spin_day);
			final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.TIMEPICKER);
			Button btnSave = (Button) dialog.findViewById(R.id.BTN_SAVE);
			Button btnCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL);

			title.setTypeface(mTitleFont);
			btnSave.setTypeface(mMainFont);
			btnCancel.setTypeface(mMainFont);

			String days[] = res.getStringArray(R.array.days_of_week);
			// Day is 1-based while the spinner is 0-based: a stored day 1 selects the first array
			// entry, and the save handler adds the 1 back.
			int dayNum = this.mPrefs.getInt(KEY_DAY_OF_WEEK, 1);
			int hourOfDay = this.mPrefs.getInt(KEY_HOUR_OF_DAY, 12);
			int minuteOfHour = this.mPrefs.getInt(KEY_MIN_OF_HOUR, 0);

			timePicker.setCurrentHour(hourOfDay);
			timePicker.setCurrentMinute(minuteOfHour);

			title.setTextColor(Color.WHITE);
			title.setTypeface(null);
			titleIcon.setImageResource(R.drawable.titlebar_icon);
			title.setText(getString(R.string.time_of_week));

			ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, days);
			arrAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinDay.setAdapter(arrAdapter);
			spinDay.setSelection(dayNum - 1);
			spinDay.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Restyles the spinner's displayed item, its first child view, each time a
					// selection is made.
					TextView tv = (TextView) parent.getChildAt(0);
					if (tv != null) {
						tv.setTextColor(Color.WHITE);
						tv.setTypeface(mTitleFont);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Removing rather than dismissing drops the cached dialog, so a later open reloads the
			// stored values.
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(id);
				}
			});
	
			OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Save and Cancel share this listener; only Save stores values and
					// reschedules, and both remove the dialog.
					if (v.getId() == R.id.BTN_SAVE) {
						// Example: picking the third entry at 09:30 stores day 3, hour 9, minute
						// 30, then cancels the alarm for the update PendingIntent and sets a new
						// one with a seven-day interval.
						int dayOfWeek = spinDay.getSelectedItemPosition() + 1;
						int hourOfDay = timePicker.getCurrentHour();
						int minuteOfHour = timePicker.getCurrentMinute();
						long interval = AlarmManager.INTERVAL_DAY * 7;
						SharedPreferences.Editor editor = 
							BusyboxPreferences.this.mPrefs.edit();
						editor.putInt(KEY_DAY_OF_WEEK, dayOfWeek);
						editor.putInt(KEY_HOUR_OF_DAY, hourOfDay);
						editor.putInt(KEY_MIN_OF_HOUR, minuteOfHour);
						// commit writes synchronously, so the new values are stored before the
						// alarm is rescheduled.
						editor.commit();
						PendingIntent pi = 
							UpdateHelper.getPendingIntent(getApplicationContext());
						UpdateHelper.cancelAlarm(getApplicationContext(), pi);
						UpdateHelper.setRepeatingAlarm(getApplicationContext(),
								pi, dayOfWeek, hourOfDay, minuteOfHour, interval);
					}
					removeDialog(id);
				}
			};

			btnSave.setOnClickListener(onClickListener);
			btnCancel.setOnClickListener(onClickListener);

		} else if (id == DIALOG_CONFIRM_DELETE) {
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.dt_confirm_delete))
					.setCancelable(false)
					.setMessage(getString(R.string.dm_confirm_delete))
					.setPositiveButton(getString(R.string.db_yes),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// The confirmation is removed first, then a progress dialog
									// that cannot be cancelled stays up until mHandler receives
									// MSG_REMOVED_BUSYBOX.
									removeDialog(DIALOG_CONFIRM_DELETE);
									mPbarDialog = new ProgressDialog(
											BusyboxPreferences.this);
									mPbarDialog.setTitle(getString(R.string.please_wait));
									mPbarDialog.setMessage(getString(R.string.removing_busybox));
									mPbarDialog.setCanceledOnTouchOutside(false);
									mPbarDialog.setCancelable(false);
									mPbarDialog.show();
									new Thread() {
										public void run() {
											// Gives this worker thread its own message queue; the
											// loop is never run.
											Looper.prepare();
											Helpers.removeBusybox();
											BusyboxInstaller installer =
													(BusyboxInstaller) BusyboxFragment
											.getData(1);
											if (installer != null) {
												// After removal, the installer's stored location,
												// version and free system storage are read again
												// before the handler asks it to refresh its display.
												installer.mBusyboxLocation = Helpers
														.getBinaryDir("busybox");
												installer.mBusyboxVersion = Helpers
														.getBusyboxVersion("busybox");
												installer.mSystemStorage = Helpers
														.getAvailableSystemStorage(getApplicationContext());
											}
											mHandler.sendEmptyMessage(MSG_REMOVED_BUSYBOX);
										}
									}.start();
								}
							})
					.setNegativeButton(getString(R.string.db_no),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									removeDialog(DIALOG_CONFIRM_DELETE);
								}
							}).create();
		} else if (id == DIALOG_DEBUG_MODE_DISABLED) {
			dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(getString(R.string.dt_debug_mode_not_enabled))
            .setCancelable(true).setMessage(getString(R.string.dm_debug_mode_not_enabled))
            .setPositiveButton(getString(R.string.db_ok), new DialogInterface.OnClickListener() {
               
               @Override
               public void onClick(DialogInterface dialog, int whichButton) {
                  removeDialog(DIALOG_DEBUG_MODE_DISABLED);
               }
            }).create();
		}
		return dialog;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Turning the weekly check on schedules the alarm from the stored or default day and time
		// with a seven-day interval; turning it off cancels the alarm tied to the same
		// PendingIntent.
		if (key.equals(BusyboxPreferences.KEY_UPDATE_CHECKER)) {
			if (sharedPreferences.getBoolean(key, false)) {
				int dayOfWeek = mPrefs.getInt(KEY_DAY_OF_WEEK, 1);
				int hourOfDay = mPrefs.getInt(KEY_HOUR_OF_DAY, 12);
				int minuteOfHour = mPrefs.getInt(KEY_MIN_OF_HOUR, 0);
				UpdateHelper.setRepeatingAlarm(
						getApplicationContext(),
						UpdateHelper.getPendingIntent(getApplicationContext()),
						dayOfWeek, hourOfDay, minuteOfHour, AlarmManager.INTERVAL_DAY * 7);
			} else {
				UpdateHelper.cancelAlarm(getApplicationContext(),
						UpdateHelper.getPendingIntent(getApplicationContext()));
			}
		} else if (key.equals(KEY_DEBUG_MODE)) {
			// Keeps the global debug flag in step with the preference; the logcat entry reads the
			// preference itself rather than this flag.
			Constants.IS_DEBUG = sharedPreferences.getBoolean(key, false);
		}

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns true for entries handled inside the activity (schedule, delete, logcat) and
		// false for entries that start outside activities or are not matched.
		boolean handled = true;
		if (preference == mTime) {
			showDialog(DIALOG_SET_SCHEDULE);
		} else if (preference == mDeleteBusybox) {
			showDialog(DIALOG_CONFIRM_DELETE);
		} else if (preference == mEmailLogcat) {
		   // Logcat capture needs debug mode; without it the notice dialog is shown and nothing is
		   // sent.
		   if(!mPrefs.getBoolean(KEY_DEBUG_MODE, false)) {
		      showDialog(DIALOG_DEBUG_MODE_DISABLED);
		      handled = true;
		   } else {
		      sendLogcat();
		   }
		} else if (preference == mGoPro){
			startActivity(new Intent(Intent.ACTION_VIEW, 
			        Uri.parse("market://details?id=com.valdaza.busybox.installer.pro")));
			handled = false;
		} else if (preference == mCredits) {
			openFacebookPage();
			handled = false;
		} else {
			handled = false;
		}
		
		return handled;
	}

	private void sendLogcat() {
		// Shows a progress dialog, then on a worker thread dumps the log buffer as root to a text
		// file on external storage and passes its absolute path to mHandler, which dismisses the
		// dialog and opens the email chooser.
		mPbarDialog = new ProgressDialog(BusyboxPreferences.this);
		mPbarDialog.setMessage(getString(R.string.please_wait));
		mPbarDialog.show();
		new Thread() {
			public void run() {
				Looper.prepare();

				File logcat = new File(Environment.getExternalStorageDirectory(),
						"busybox_installer_logcat.txt");
				CMDProcessor cmd = new CMDProcessor();
				// The -d flag makes logcat write the current buffer and exit instead of streaming.
				cmd.su.runWaitFor("logcat -d -f " + logcat);

				Message msg = mHandler.obtainMessage(MSG_SEND_LOGCAT);
				Bundle data = new Bundle();
				data.putString("logcat", logcat.getAbsolutePath());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
		
	}
	
	/**
	 * Returns true when the package manager finds the name; NameNotFoundException leaves the
	 * result false.
	 */
	private boolean isPackageInstalled(String pkgName) {
		boolean installed = false;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(pkgName, 0);
			if(info != null)
				installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
	
	/**
	 * Uses the app URI when the package named below is installed and an activity takes it; if the
	 * package is missing or no activity resolves the URI, it falls through to the web URL.
	 */
	private void openFacebookPage() {
		if (isPackageInstalled("com.facebook.katana")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("fb://page/100000000000000"));
		        startActivity(intent);
		        return;
			} catch (ActivityNotFoundException e) {
				// Fall back to the web page below
			}
		}
		startActivity(new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://www.facebook.com/ExampleApps")));
	}

}

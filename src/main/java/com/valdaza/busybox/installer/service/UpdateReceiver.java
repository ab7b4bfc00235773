/*
 * Handles the update-checker broadcast. On a worker thread it compares the newest busybox version
 * reported by VersionParser with the stored last_busybox_version, and when the new one is higher
 * it signals mHandler, which posts a notification that opens BusyboxActivity. mContext and mPrefs
 * are set in onReceive before the worker starts, and the handler reads mContext when it builds the
 * notification.
 */
package com.valdaza.busybox.installer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdaza.busybox.installer.BusyboxActivity;
import com.valdaza.busybox.installer.R;
import com.valdaza.busybox.installer.util.UpdateHelper;
import com.valdaza.busybox.installer.util.VersionParser;

public class UpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "UpdateReceiver";
    
    private static final int MSG_NOTIFY_NEW_VERSION = 0;

    /**
     * A fixed id, so each new-version notice replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 68168;

    private Context mContext;
    
	private SharedPreferences mPrefs;

    /**
     * Posts a notification when a new busybox version is available
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the Looper of the thread that created the receiver, so this
            // runs there rather than on the worker thread.
            switch (msg.what) {
                case MSG_NOTIFY_NEW_VERSION:
                    Intent intent = new Intent(mContext, BusyboxActivity.class);
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Notification nc = new Notification(R.drawable.titlebar_icon,
    						mContext.getString(R.string.not_new_versions_available),
                            System.currentTimeMillis());
                    PendingIntent pit = PendingIntent.getActivity(mContext, 0, intent, 0);
                    nc.defaults = Notification.DEFAULT_VIBRATE;
                    nc.flags |= Notification.FLAG_AUTO_CANCEL;
                    nc.setLatestEventInfo(mContext, mContext.getString(R.string.app_name),
    						mContext.getString(R.string.not_new_versions_available), pit);
                    ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                            .notify(NOTIFICATION_ID, nc);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
        mContext = context;
        Log.i(TAG, "onReceive()");
        Log.i(TAG, "action: " + action);
        
		// Other actions are only logged; the check also needs a network connection.
		if (action.equals("com.valdaza.busybox.installer.UPDATE_CHECKER")) {
			if (UpdateHelper.isConnectedToNetwork(context)) {
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						// 1201 is the default when no version has been stored; e.g. a latest
						// version of 1211 triggers the notice, while 1201 only logs. The stored
						// value is not changed here.
						int lastVersion = mPrefs.getInt("last_busybox_version",
								1201);
						VersionParser mParser = new VersionParser();
						int todaysVersion = mParser.getLatestVersion(mPrefs);
						if (todaysVersion > lastVersion) {
							Log.i(TAG, "New busybox versions available!");
							mHandler.sendEmptyMessage(MSG_NOTIFY_NEW_VERSION);
						} else {
							Log.i(TAG, "No new versions of busybox are available");
						}
					}
				}.start();
			}
		}
    }
}

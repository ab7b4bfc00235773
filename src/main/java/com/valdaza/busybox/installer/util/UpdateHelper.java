/*
 * Schedules and cancels a repeating wake-up broadcast to UpdateReceiver, and reports whether any
 * network is connected. getPendingIntent wraps the intent from getAlarmIntent, and that same
 * PendingIntent is what setRepeatingAlarm registers and cancelAlarm removes.
 */
package com.valdaza.busybox.installer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valdaza.busybox.installer.service.UpdateReceiver;

import java.util.Calendar;

public class UpdateHelper {
	
	private static final String TAG = "UpdateHelper";
	
	public static final String UPDATE_ACTION = "com.valdaza.busybox.installer.UPDATE_CHECKER";

	/**
	 * Scans every network the ConnectivityManager reports and returns true if at least one is
	 * CONNECTED; an empty array gives false.
	 */
	public static boolean isConnectedToNetwork(Context c){
		ConnectivityManager connec =
				(ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = connec.getAllNetworkInfo();
		boolean result = false;
		for (NetworkInfo currNetworkInfo : netInfo) {
			if (currNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
				result = true;
		}
		return result;
	}

	/**
	 * Cancelling only removes an alarm whose PendingIntent matches the one registered, so pass the
	 * result of getPendingIntent.
	 */
	public static void cancelAlarm(Context context, PendingIntent pi) {
		Log.i(TAG, "Cancelled alarm");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	public static Intent getAlarmIntent(Context context){
		Intent intent = new Intent(context, UpdateReceiver.class);
		intent.setAction(UPDATE_ACTION);
		return intent;
	}

	/**
	 * Request code 0 plus the fixed component and action make every call resolve to the same
	 * PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras instead of creating a second
	 * one.
	 */
	public static PendingIntent getPendingIntent(Context context) {
		Intent intent = getAlarmIntent(context);
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
	
	/**
	 * The first trigger is the next occurrence of dayOfWeek at hour:minute. Later triggers repeat
	 * every interval milliseconds.
	 */
	public static void setRepeatingAlarm(Context context, PendingIntent pendingIntent, 
			int dayOfWeek, int hour, int minute, long interval) {

		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		
		// Setting DAY_OF_WEEK moves the date within the current calendar week, so the result can
		// lie in the past.
		cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		// For example, on Wednesday at 10:00 a Monday 09:00 target falls earlier in this week, so
		// it is pushed to next Monday.
		if (cal.getTimeInMillis() < now)
			cal.add(Calendar.WEEK_OF_YEAR, 1);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), interval, pendingIntent);
	}
	
}

/*
 * Static Android conveniences: package and storage checks, toast messages, a network check, alarm
 * scheduling through AlarmManager, and reading a URL into a string. getPendingIntent builds the
 * broadcast PendingIntent that setRepeatingAlarm schedules. cancelAlarm removes that alarm when it
 * is given a PendingIntent built from a matching intent, since request code 0 and
 * FLAG_UPDATE_CURRENT map matching intents to the same PendingIntent.
 */
package com.valdaza.busybox.installer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Calendar;

public class MainUtil {

	private static final String TAG = "MainUtil";

	/**
	 * getPackageInfo throws NameNotFoundException for unknown packages, which is turned into
	 * false.
	 */
	public static boolean isPackageInstalled(Context c, String packageName) {
		try {
			return c.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A null context or text is ignored, and the text is trimmed before it is shown.
	 */
	public static void msgLong(Context c, String s) {
		if (c != null && s != null) {
			s = s.trim();
			Toast.makeText(c, s, Toast.LENGTH_LONG).show();
		}
	}

	public static void msgShort(Context c, String s) {
		if (c != null && s != null) {
			s = s.trim();
			Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the message as a long toast.
	 */
	public static void sendMsg(final Context c, final String msg) {
		if (c != null && msg != null) {
			msgLong(c, msg);
		}
	}

	/**
	 * True when any network reported by getAllNetworkInfo is in the CONNECTED state.
	 */
	public static boolean IsConnectedToNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean netOK = false;
		for (NetworkInfo currNetworkInfo : connectivityManager.getAllNetworkInfo()) {
			if (currNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				netOK = true;
			}
		}
		return netOK;
	}

	public static void cancelAlarm(Context ctx, PendingIntent pi) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	public static PendingIntent getPendingIntent(Context ctx, Intent intent) {
		return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * RTC_WAKEUP fires first at cal's wall-clock time, waking the device, and then every interval
	 * milliseconds.
	 */
	public static void setRepeatingAlarm(Context ctx, PendingIntent pi, Calendar cal, long interval) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), interval, pi);
	}

	/**
	 * Decodes the stream as UTF-8 one character at a time. On a malformed URL or an I/O error, it
	 * logs the failure and returns whatever was read so far, which is empty if nothing was read.
	 */
	public static String readFromUrl(String link) {
		StringBuilder sb = new StringBuilder();
		try {
			URL url = new URL(link);
			InputStream is = url.openStream();
			try {
				BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
				int cp;
				while ((cp = rd.read()) != -1) {
					sb.append((char) cp);
				}
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			Log.d(TAG, "Failed reading url " + link, e);
		} catch (IOException e) {
			Log.d(TAG, "Failed reading url " + link, e);
		}
		return sb.toString();
	}
}

/*
 * On each broadcast it receives, schedules the repeating news check for NewsReceiver unless the
 * stored frequency is -1, then starts BootService in every case.
 */
package com.valdaza.busybox.installer.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdaza.busybox.installer.R;
import com.valdaza.busybox.installer.util.MainUtil;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultInterval = context.getString(R.string.default_interval);
        // The frequency is stored as a string of seconds, so it is parsed here; a value that is
        // not an integer throws NumberFormatException.
        int intervalInSeconds = Integer.parseInt(mPrefs.getString("news_check_frequency",
                defaultInterval));
        if (intervalInSeconds != -1) {
            Intent it = new Intent(context, NewsReceiver.class);
            PendingIntent pi = MainUtil.getPendingIntent(context, it);
            Calendar calendar = Calendar.getInstance();
            // The first alarm fires one full interval from now; e.g. 3600 seconds gives a first
            // check in an hour and a repeat period of 3,600,000 ms.
            calendar.add(Calendar.SECOND, intervalInSeconds);
            int interval = intervalInSeconds * 1000;
            MainUtil.setRepeatingAlarm(context, pi, calendar, interval);
        }

        Intent i = new Intent(context, BootService.class);
        context.startService(i);
    }

}

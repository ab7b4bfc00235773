/*
 * Reads the update-check preferences, optionally arms a weekly update alarm and fires the update
 * check once right away, then hands the run-at-boot scripts to a background thread and stops
 * itself. The thread walks every row of the scripter database, writes each flagged script to a
 * shared temp file and runs it through a root or plain shell. It logs the exit code and output and
 * stamps the row's last run time.
 */
package com.valdaza.busybox.installer.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdaza.busybox.installer.ScripterDB;
import com.valdaza.busybox.installer.util.CMDProcessor;
import com.valdaza.busybox.installer.util.Helpers;
import com.valdaza.busybox.installer.util.UpdateHelper;

import java.io.File;
import java.util.Date;

public class BootService extends Service {

    static final String TAG = "BootService";

    /**
     * Alias of the service, used as the Context inside the script thread.
     */
    private final BootService mService = this;

    public SharedPreferences mPrefs;
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mService);
        
		// Set busybox update receiver
        // The following lines will set the update checker to be triggered at boot
        PendingIntent pendingIntent = UpdateHelper.getPendingIntent(getApplicationContext());
        // The weekly alarm is armed only when weekly checks are enabled; the defaults are day 1,
        // hour 12 and minute 0, repeating every 7 days, which is 604,800,000 ms.
        if (mPrefs.getBoolean("check_weekly_for_new_versions", false)) {
        	int dayOfWeek = mPrefs.getInt("busybox_check_day_of_week", 1);
        	int hourOfDay = mPrefs.getInt("busybox_check_hour_of_day", 12);
        	int minOfHour = mPrefs.getInt("busybox_check_min_of_hour", 0);
        	long interval = 7 * 24 * 60 * 60 * 1000L; // 7 days
			UpdateHelper.setRepeatingAlarm(getApplicationContext(),
					pendingIntent, dayOfWeek, hourOfDay, minOfHour, interval);
        }
        if (mPrefs.getBoolean("check_at_boot_for_new_versions", true)) {
	        try {
				// Sends the same PendingIntent at once so an update check also runs at startup; a
				// cancelled intent is ignored and startup continues.
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {}
        }
		
        // stopSelf does not stop the thread started just before it, so the scripts keep running;
        // as a field, this thread can be started only once per service instance.
        mRunScripts.start();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    private Thread mRunScripts = new Thread() {
        @Override
        public void run() {
            Looper.prepare();
            // Checks for the database file first, so a device with no saved scripts skips opening
            // the database.
            if (mService.getDatabasePath("scripter.db").exists()) {
                final ScripterDB db = new ScripterDB(mService);
                db.open(false);
                boolean shouldRun;
                Cursor cur = db.fetchAllScripts();
                try {
                if (cur.moveToFirst()) {
                    do {
                        // Column 4 holds the run-at-boot flag
                        shouldRun = cur.getInt(4) == 1 ? true : false;
                        if (shouldRun) { // Run the script
                            String script = cur.getString(2);
                            String name = cur.getString(1);
                            int id = cur.getInt(0); // Script ID
                            // Every flagged script is written to the same tmp.sh, overwriting the
                            // previous one before it is run.
                            String tmp = new File(getFilesDir(), "tmp.sh").getAbsolutePath();
                            Helpers.writeNewFile(tmp, script);
                            boolean runAsRoot = mPrefs.getBoolean("scripter_run_as_root", true);
                            boolean useBashShell = mPrefs.getBoolean("scripter_use_bash_shell", false);
                            CMDProcessor cmd = new CMDProcessor();
                            CMDProcessor.SH sh;
                            sh = runAsRoot ? cmd.su : cmd.sh;
                            String shell = "sh";
                            // bash is used only when the preference is set and the binary is
                            // found; e.g. with the preference on and no bash installed, the script
                            // still runs with sh.
                            if (useBashShell && Helpers.isBinaryInstalled("bash")) {
                                shell = "bash";
                            }
                            CMDProcessor.CommandResult r = sh.runWaitFor(shell + " " + tmp);
                            Log.i(TAG, "=== BUSYBOX INSTALLER - SCRIPTER =============================");
                            Log.i(TAG, "  Ran Script: " + name);
                            Log.i(TAG, "  exit_code: " + r.exit_value);
                            Log.i(TAG, "  stdout: \n" + r.stdout);
                            Log.i(TAG, "  stderr: \n" + r.stderr);
                            Log.i(TAG, "==============================================================");
                            // last_runtime is stored as milliseconds since the epoch.
                            db.updateField(id, "last_runtime", new Date().getTime());
                        }
                    } while (cur.moveToNext());
                }
                } finally {
                    // Closing in finally keeps the cursor and database from staying open when a
                    // script step throws.
                    cur.close();
                    db.close();
                }
            }
        }
    };
    
}

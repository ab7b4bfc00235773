package com.valdaza.busybox.installer;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the app's ad service (stubs/, see README): it keeps the ad calls of the screens
 * and shows no ad.
 */
public class Ad {

	private static final String TAG = "Ad";

	public Ad(Activity activity) {
	}

	public void storeAdMobSettings(boolean enabled) {
		Log.d(TAG, "no ads here; settings stored: " + enabled);
	}

	public void onDestroy() {
	}
}

/*
 * Fetches a single JSON news item for this package from a fixed server. When the device, usage
 * count and installed packages match its targeting fields, it posts a notification that opens an
 * app component or a web page. The receiver re-runs itself off the main thread before touching the
 * network. It keeps the last shown news id in shared preferences, so an item is shown once unless
 * it is marked repeating.
 */
package com.valdaza.busybox.installer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdaza.busybox.installer.R;
import com.valdaza.busybox.installer.util.MainUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsReceiver extends BroadcastReceiver {

    private static final String TAG = "NewsReceiver";

    private static final String BASE_URL = "http://news-server.example/news/";

    private SharedPreferences mPrefs;

    @Override
    public void onReceive(final Context mContext, final Intent intent) {
        // When called on the main thread, the same method is re-invoked on a new thread and this
        // call returns; the second call sees a non-main Looper and continues past this check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The news is read from the network, which the main thread may not do
            new Thread() {
                @Override
                public void run() {
                    onReceive(mContext, intent);
                }
            }.start();
            return;
        }
        Log.i(TAG, "onReceive()");
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Possible variables for news
        int num_of_uses_min;
        String device;
        String type;
        String dependency;
        String promoted_package;
        String ticker_text;
        String content_title;
        String content_text;
        String url;
        String package_name;
        String component_name;

        // Download the latest news from server
        StringBuilder news = new StringBuilder(BASE_URL).append(mContext.getPackageName()).append(
                ".js");
        // Without a network connection nothing is fetched and no notification is posted.
        if (MainUtil.IsConnectedToNetwork(mContext)) {
            String contents = MainUtil.readFromUrl(news.toString());
            try {
                JSONObject json = new JSONObject(contents);

                // Every field read below is required; a missing key throws JSONException, which is
                // logged in the catch, and no notification is shown.
                int id = json.getInt("id"); // id of the news
                boolean repeating = json.getBoolean("repeating");

                num_of_uses_min = json.getInt("num_of_uses_min");
                device = json.getString("device");
                type = json.getString("type");

                dependency = json.getString("dependency");
                promoted_package = json.getString("promoted_package");

                ticker_text = json.getString("ticker_text");
                content_title = json.getString("content_title");
                content_text = json.getString("content_text");

                url = json.getString("url");
                package_name = json.getString("package_name");
                component_name = json.getString("component_name");

                // All four conditions must hold: device equals Build.DEVICE or "all"; the stored
                // num_of_uses is at least num_of_uses_min (e.g. 10 uses against a minimum of 20
                // fails); dependency is empty, "none" or installed; and promoted_package is empty,
                // "none" or not installed.
                if ((device.equals(Build.DEVICE) || device.equals("all"))
                        && mPrefs.getInt("num_of_uses", 0) >= num_of_uses_min
                        && (dependency.equals("") || dependency.equals("none") || MainUtil
                                .isPackageInstalled(mContext, dependency))
                        && (promoted_package.equals("") || promoted_package.equals("none") || !MainUtil
                                .isPackageInstalled(mContext, promoted_package))) {

                    // E.g. a stored news_id of 5 and a fetched id of 5 with repeating false skips
                    // the item, while id 6 shows it and stores 6.
                    if (mPrefs.getInt("news_id", -1) != id || repeating) {
                        // Don't send the same notification next time,
                        // unless otherwise specified
                        SharedPreferences.Editor editor = mPrefs.edit();
                        // The id is stored before the type is checked, so an item whose type is
                        // neither app nor url is still recorded as seen.
                        editor.putInt("news_id", id);
                        editor.commit();

                        // Set up what will happen if/when the user clicks on the notification
                        Intent it = null;
                        // Type "app" launches package_name/component_name through ACTION_MAIN, and
                        // "url" opens url with ACTION_VIEW.
                        if (type.equals("app")) {
                            it = new Intent(Intent.ACTION_MAIN);
                            ComponentName name = new ComponentName(package_name, component_name);
                            it.setComponent(name);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else if (type.equals("url")) {
                            it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }

                        // If it's not null then send the news notification
                        if (it != null) {
                            Notification nc = new Notification(R.drawable.titlebar_icon,
                                    ticker_text, System.currentTimeMillis());
                            PendingIntent pit = PendingIntent.getActivity(mContext, 0, it, 0);
                            nc.defaults = Notification.DEFAULT_VIBRATE;
                            nc.flags |= Notification.FLAG_AUTO_CANCEL;
                            // The news id doubles as the notification id, so a repeating item
                            // replaces its earlier notification instead of stacking.
                            nc.setLatestEventInfo(mContext, content_title, content_text, pit);
                            ((NotificationManager) mContext.getSystemService(
                                    Context.NOTIFICATION_SERVICE)).notify(id, nc);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed parsing news. " + news.toString(), e);
            }
        }
    }
}

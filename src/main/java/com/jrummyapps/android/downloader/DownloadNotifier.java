/*
 * Posts and updates Android notifications for the one download request whose id was passed in,
 * reacting to EventBus events delivered on the main thread. The started event posts an ongoing
 * progress notification under the request id and keeps its builder, which later progress events
 * update, so a started event must reach this notifier before any progress event. The status,
 * failure and queued handlers post auto-cancelling notifications under separate ids taken from the
 * request. Light, sound and vibration defaults are read from preferences once, in the constructor,
 * and shared by every later notification.
 */
package com.jrummyapps.android.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import app.prefs.Preferences;
import app.util.MimeTypes;

import com.jrummyapps.android.downloader.activities.DownloadDialogActivity;
import com.jrummyapps.android.downloader.events.DownloadFailedEvent;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.downloader.events.DownloadQueuedEvent;
import com.jrummyapps.android.downloader.events.DownloadStartedEvent;
import com.jrummyapps.android.downloader.events.DownloadStatusEvent;
import com.jrummyapps.android.files.LocalFile;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DownloadNotifier {

  private final NotificationManager notificationManager;
  private final Context context;
  private final int requestId;

  private int lightColor;
  private int defaults;

  private NotificationCompat.Builder progressBuilder;
  private boolean defaultTitle;

  /**
   * Builds the notification defaults bitmask from three preferences; with the fallbacks (light
   * off, sound off, vibrate on), defaults ends up as DEFAULT_VIBRATE alone.
   */
  DownloadNotifier(Context context, int requestId) {
    this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    this.context = context;
    this.requestId = requestId;

    // get default notification settings
    this.lightColor = Preferences.getInstance().getInt(
        "downloader_flash_notification_color", 0xFF00DDFF);
    defaults = 0;
    if (Preferences.getInstance().getBoolean("downloader_flash_notification_light", false)) {
      defaults |= Notification.DEFAULT_LIGHTS;
    }
    if (Preferences.getInstance().getBoolean("downloader_play_notification_sound", false)) {
      defaults |= Notification.DEFAULT_SOUND;
    }
    if (Preferences.getInstance().getBoolean("downloader_vibrate_notification", true)) {
      defaults |= Notification.DEFAULT_VIBRATE;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadStatusEvent event) {

    DownloadRequest request = event.request;
    if (request.id != requestId) {
      return;
    }

    // A visibility of 0 suppresses this completion notification.
    if (request.notificationVisibility == 0) {
      return;
    }

    // The content intent wraps an empty Intent with request code 0.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(),
        addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    String channelId = ensureChannel(context);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(android.R.drawable.stat_sys_download_done)
        .setContentTitle(event.download.name)
        .setContentIntent(pendingIntent)
        .setContentText(context.getString(R.string.cuordilion_download_succeeded))
        .setContentInfo(event.download.getContentInfo(30))
        .setDefaults(defaults)
        .setLights(lightColor, 300, 400)
        .setAutoCancel(true);

    // The progress notification was posted under request.id, so it is cancelled before the result
    // is shown under a different id.
    notificationManager.cancel(event.request.id);    // make sure "download started" is cancelled
    notificationManager.notify(event.request.getCompleteNotificationId(), builder.build());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadFailedEvent event) {

    DownloadRequest request = event.request;
    if (request.id != requestId) {
      return;
    }

    // Posts only when the request asks for failure notices and its visibility is not 0.
    if (request.notifyOnFailure() && request.notificationVisibility != 0) {

      // Defaults to an empty Intent and stores it on the request, so later failure events reuse
      // the same instance.
      if (request.failedIntent == null) {
        request.failedIntent = new Intent();
      }

      PendingIntent pendingIntent = PendingIntent
          .getActivity(context, 0, event.request.failedIntent, addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
      String channelId = ensureChannel(context);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
          .setSmallIcon(android.R.drawable.ic_dialog_alert)
          .setContentTitle(event.download.name)
          .setContentInfo(event.download.getContentInfo(30))
          .setContentIntent(pendingIntent)
          .setDefaults(defaults)
          .setLights(lightColor, 300, 400)
          .setAutoCancel(true)
          .setContentText(context.getString(R.string.cuordilion_download_failed));

      notificationManager.cancel(event.request.id);    // make sure "download started" is cancelled
      notificationManager.notify(event.request.getFailedNotificationId(), builder.build());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadStartedEvent event) {

    DownloadRequest request = event.request;
    if (request.id != requestId) {
      return;
    }

    // A visibility of 3 suppresses the progress notification, while other values still show it.
    if (request.notificationVisibility == 3) {
      return;
    }

    // By default, tapping the progress notification opens DownloadDialogActivity with the request
    // id as an extra.
    if (request.progressIntent == null) {
      request.progressIntent = new Intent(context, DownloadDialogActivity.class);
      request.progressIntent.putExtra("download_request_id", request.id);
    }

    // This PendingIntent uses the request id as its request code. With FLAG_UPDATE_CURRENT, a
    // matching intent's extras are replaced rather than duplicated.
    PendingIntent pendingIntent = PendingIntent
        .getActivity(context, event.request.id, event.request.progressIntent, addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

    String text;
    // For several downloads the position is appended, e.g. currentIndex 1 of downloadCount 3 gives
    // " 2/3".
    if (request.downloadCount > 1) {
      text = context.getString(R.string.cuordilion_download_starting, String
          .format(Locale.ENGLISH, " %d/%d", request.currentIndex + 1, event.request.downloadCount));
    } else {
      text = context.getString(R.string.cuordilion_download_starting_single);
    }

    String contentTitle = event.download.name;
    // A null name gets a placeholder title, and defaultTitle tells the progress handler to replace
    // it later.
    if (contentTitle == null) {
      contentTitle = context.getString(R.string.cuordilion_downloading_unknown);
      defaultTitle = true;
    }

    String channelId = ensureChannel(context);
    // The builder is kept in a field so progress events can update it; progress starts out
    // indeterminate on a 0–100 scale.
    progressBuilder = new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setContentTitle(contentTitle)
        .setOngoing(true)
        .setContentIntent(pendingIntent)
        .setContentText(text)
        .setContentInfo(event.download.getContentInfo(30))
        .setProgress(100, event.download.progress, true);

    notificationManager.notify(event.request.id, progressBuilder.build());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadProgressEvent event) {

    DownloadRequest request = event.request;
    if (request.id != requestId) {
      return;
    }

    if (request.notificationVisibility == 3) {
      return;
    }

    // Relies on progressBuilder having been set by the started event for this request.
    if (defaultTitle && event.download.name != null) {
      // replace the placeholder title once the name is known
      progressBuilder.setContentTitle(event.download.name);
      defaultTitle = false;
    }
    progressBuilder.setContentInfo(event.download.getProgressText() + " " + event.download.getStatusText(context));
    // From here on the bar is determinate, with download.progress read as a value out of 100.
    progressBuilder.setProgress(100, event.download.progress, false);
    notificationManager.notify(event.request.id, progressBuilder.build());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadQueuedEvent event) {

    // always cancel download notification
    notificationManager.cancel(event.request.id);

    DownloadRequest request = event.request;
    if (request.id != requestId) {
      return;
    }

    if (request.notificationVisibility == 0) {
      return;
    }
    if (request.skipCompleteNotification()) {
      return;
    }

    // By default, tapping opens the last download's file with ACTION_VIEW and its mime type,
    // granting read access to the URI.
    if (request.completeIntent == null) {
      Download download = request.downloads.get(request.downloadCount - 1);
      LocalFile file = download.getFile();
      Uri uri = file.getUri();
      String mimeType = MimeTypes.getInstance().getMimeType(file);

      event.request.completeIntent = new Intent(Intent.ACTION_VIEW);
      event.request.completeIntent.setDataAndType(uri, mimeType);
      event.request.completeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    PendingIntent actionIntent = PendingIntent
        .getActivity(context, 0, event.request.completeIntent, addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    // One download shows its own content info; several show downloadCount twice, e.g. 3 downloads
    // gives "3/3".
    String contentInfo = request.downloadCount == 1 ?
        request.downloads.get(0).getContentInfo(30) :
        String.format(Locale.ENGLISH, "%d/%d", request.downloadCount, event.request.downloadCount);
    String channelId = ensureChannel(context);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(android.R.drawable.stat_sys_download_done)
        .setContentTitle(event.request.downloads.get(0).name)
        .setContentIntent(actionIntent)
        .setContentText(context.getString(R.string.cuordilion_download_done))
        .setContentInfo(contentInfo)
        .setDefaults(defaults)
        .setLights(lightColor, 300, 400)
        .setAutoCancel(true);
    notificationManager.notify(event.request.getFinishedNotificationId(), builder.build());
  }


  /**
   * Android 12 (API 31) and later require a mutability flag on PendingIntents, so FLAG_IMMUTABLE
   * is added only there.
   */
  private int addImmutableFlag(int flag) {
    if (Build.VERSION.SDK_INT >= 31) {
      return flag | PendingIntent.FLAG_IMMUTABLE;
    } else {
      return flag;
    }
  }

  /**
   * On API 26 and later the channel's settings govern sound, lights and vibration, so the
   * preference-based defaults on the builders mainly take effect on older versions, which ignore
   * the channel id.
   */
  private String ensureChannel(@NonNull Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      String channelId = "NOTIFICATION_CHANNEL_ID_DOWNLOAD";
      // The channel is created only the first time; later calls find it and return the same id.
      if (notificationManager.getNotificationChannel(channelId) == null) {
        NotificationChannel channel = new NotificationChannel(
          channelId,
          "Download",
          NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
      }
      return channelId;
    } else {
      return "NOTIFICATION_CHANNEL_ID_DOWNLOAD";
    }
  }
}

/*
 * Shows a progress dialog for one download that the user cannot cancel by back press or outside
 * touch, and keeps it current from EventBus events. showProgress passes the download as a
 * parcelable argument, and onCreateDialog reads it back to fill the name, time, bar and status
 * line. Each subscriber ignores events for other download ids and replaces the held download with
 * the event's one. A progress event then refreshes the views, while complete, failed and status
 * events report to the host activity and dismiss the dialog.
 */
package com.jrummyapps.android.downloader.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.downloader.DownloadLayoutIds;
import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.IdRes2;
import com.jrummyapps.android.downloader.StringRes2;
import com.jrummyapps.android.downloader.events.DownloadCompleteEvent;
import com.jrummyapps.android.downloader.events.DownloadFailedEvent;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.downloader.events.DownloadStatusEvent;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadProgressDialog extends DialogFragment {

    /**
     * Shared by all instances. "K" is the 0-11 hour, so 13:05 prints as "1:05 PM" and 12:30 as
     * "0:30 PM"; the English locale fixes the AM/PM text.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("K:mm a", Locale.ENGLISH);

    private Download download;
    private NumberProgressBar progressBar;
    private TextView nameView;
    private TextView timeView;
    private TextView statusView;
    /**
     * Set when the dialog opened with neither a name nor a file. The first progress event that
     * carries a file fills the name and clears it.
     */
    private boolean nameFallback;

    /**
     * Stores the download under the "download" key that onCreateDialog reads, and shows the dialog
     * through the activity's framework fragment manager.
     */
    public static void showProgress(Activity activity, Download download) {
        DialogFragment dialog = new DownloadProgressDialog();
        Bundle args = new Bundle();
        args.putParcelable("download", download);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "DownloadProgressDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here, before onCreateDialog sets the download field, so every
        // subscriber checks for a null download first.
        EventBus.getDefault().register(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        download = getArguments().getParcelable("download");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(DownloadLayoutIds.downloadProgressLayoutId, null);

        TextView contentTitle = (TextView) root.findViewById(IdRes2.contentTitle);
        nameView = (TextView) root.findViewById(IdRes2.downloadName);
        progressBar = (NumberProgressBar) root.findViewById(IdRes2.progressBar);
        timeView = (TextView) root.findViewById(IdRes2.downloadTime);
        statusView = (TextView) root.findViewById(IdRes2.downloadStatus);

        progressBar.setMax(100);
        progressBar.setProgress(download.getProgress());
        if (!TextUtils.isEmpty(download.getName())) {
            nameView.setText(download.getName());
        } else if (download.getFile() != null) {
            nameView.setText(download.getFile().getName());
        } else {
            // the name is filled in once a progress event brings the file
            nameFallback = true;
        }
        // Shows the time the dialog opened until a progress event supplies the download's own
        // update time.
        timeView.setText(timeFormat.format(new Date()));
        contentTitle.setText(download.getContentTitle());

        final String progress = download.getProgressText();
        final String status = download.getSizeText(getActivity());
        // The status line is written only when both texts are available. With progress text P and
        // size text S it reads "P S"; otherwise it stays as it was.
        if (!progress.equals(getString(StringRes2.notAvailable))
            && !status.equals(getString(StringRes2.notAvailable))) {
            statusView.setText(progress + " " + status);
        }

        // With the fragment not cancelable, back presses and outside touches leave the dialog
        // open.
        setCancelable(false);

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes2.titleDownloadProgress)
                .setCancelable(false)
                .setView(root)
                .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadCompleteEvent event) {
        // Matching is by id, not by object, because the held download was rebuilt from the
        // arguments parcel.
        if (download == null || download.getId() != event.download.getId()) {
            return;
        }
        download = event.download;
        // The host is told only if it implements DownloadUpdateListener. A complete event reports
        // queued=false and complete=true.
        if (getActivity() instanceof DownloadUpdateListener) {
            ((DownloadUpdateListener) getActivity()).onDownloadUpdated(download, false, true);
        }
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadFailedEvent event) {
        if (download == null || download.getId() != event.download.getId()) {
            return;
        }
        download = event.download;
        // A failure reports queued=false and complete=false.
        if (getActivity() instanceof DownloadUpdateListener) {
            ((DownloadUpdateListener) getActivity()).onDownloadUpdated(download, false, false);
        }
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadStatusEvent event) {
        if (download == null || download.getId() != event.download.getId()) {
            return;
        }
        download = event.download;
        // A status event reports queued=true and complete=false, and it also closes the dialog.
        if (getActivity() instanceof DownloadUpdateListener) {
            ((DownloadUpdateListener) getActivity()).onDownloadUpdated(download, true, false);
        }
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadProgressEvent event) {
        if (download == null || download.getId() != event.download.getId()) {
            return;
        }
        download = event.download;
        // Runs at most once. The first matching event whose download has a file fills the blank
        // name, preferring a non-empty download name over the file name.
        if (nameFallback && download.getFile() != null) {
            if (!TextUtils.isEmpty(download.getName())) {
                nameView.setText(download.getName());
            } else {
                nameView.setText(download.getFile().getName());
            }
            nameFallback = false;
        }

        progressBar.setProgress(event.download.getProgress());
        timeView.setText(timeFormat.format(event.download.getUpdateTime()));
        final String progress = event.download.getProgressText();
        final String status = event.download.getSizeText(getActivity());
        // Same rule as at creation: if either text is unavailable, the previous status line stays
        // in place.
        if (!progress.equals(getString(StringRes2.notAvailable))
            && !status.equals(getString(StringRes2.notAvailable))) {
            statusView.setText(progress + " " + status);
        }
    }

    /**
     * Optional callback for the host activity. The flags per event are complete (false, true),
     * failed (false, false) and status (true, false).
     */
    public interface DownloadUpdateListener {

        /**
         * Called when a download is updated
         */
        void onDownloadUpdated(Download download, boolean queued, boolean complete);

    }

}

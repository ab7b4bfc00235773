/*
 * Shows a details dialog for one download: a progress bar, a table of name, file name, URI,
 * content title, path, size and progress, and a positive button that cancels a running download or
 * opens the finished file. newInstance packs the download as an argument that onCreateDialog reads
 * back. From onStart on, the fragment listens on EventBus and updates table cells it finds by view
 * id. Progress events refresh the numbers, and a status event also hides the bar and relabels the
 * button. When the fragment is destroyed it unregisters and finishes the host activity.
 */
package com.jrummyapps.android.downloader.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.MimeTypes;
import app.util.ScreenUtil;
import app.util.ToastUtil;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.DownloadLayoutIds;
import com.jrummyapps.android.downloader.IdRes2;
import com.jrummyapps.android.downloader.StringRes2;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.downloader.events.DownloadStatusEvent;
import com.jrummyapps.android.files.LocalFile;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.safedk.android.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageDownloadDialog extends DialogFragment {

    private Download download;
    private NumberProgressBar progressBar;
    private TableLayout infoTable;
    /**
     * True while the path cell shows the unknown-path text. It is cleared once a progress event
     * supplies a file.
     */
    private boolean pathFallback;

    /**
     * Appends a label and value row to infoTable. The value view gets viewId so the event handlers
     * can find it later with infoTable.findViewById. The label column is fixed at 100dp, and both
     * cells get 6dp of top and bottom padding.
     */
    private void addRow(int viewId, int labelResId, String text) {
        final int topPadding = ScreenUtil.dpToPx(6.0F);
        final int bottomPadding = ScreenUtil.dpToPx(6.0F);
        final int px100 = ScreenUtil.dpToPx(100.0F);

        TableRow row = new TableRow(getActivity());
        TextView label = new TextView(getActivity());
        label.setLayoutParams(new TableRow.LayoutParams(px100, TableRow.LayoutParams.WRAP_CONTENT));
        label.setSingleLine(true);
        label.setText(labelResId);
        label.setPadding(0, topPadding, 0, bottomPadding);

        TextView textView = new TextView(getActivity());
        textView.setPadding(0, topPadding, 0, bottomPadding);
        textView.setText(text);
        textView.setId(viewId);

        row.addView(label);
        row.addView(textView);
        infoTable.addView(row);
    }

    /**
     * The download travels as a parcelable under "download", which onCreateDialog reads. The
     * caller shows the returned fragment.
     */
    public static ManageDownloadDialog newInstance(Download download) {
        ManageDownloadDialog dialog = new ManageDownloadDialog();
        Bundle args = new Bundle();
        args.putParcelable("download", download);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Writes a debug log line, then starts the activity unless the intent is null. An
     * ActivityNotFoundException from startActivity reaches the caller.
     */
    private static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        download = getArguments().getParcelable("download");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(DownloadLayoutIds.manageDownloadLayoutId, null);

        progressBar = (NumberProgressBar) layout.findViewById(IdRes2.progressBar);
        infoTable = (TableLayout) layout.findViewById(IdRes2.infoTable);

        progressBar.setProgress(download.getProgress());
        final String path;
        if (download.getFile() != null) {
            path = download.getFile().getAbsolutePath();
        } else {
            // the path is filled in once a progress event brings the file
            path = getString(StringRes2.pathUnknown);
            pathFallback = true;
        }

        // The name row appears only when the name and file name differ. TextUtils.equals counts
        // two nulls as equal, so that case adds no row. No handler looks up textName, because the
        // row may be absent.
        if (!TextUtils.equals(download.getName(), download.getFilename())) {
            addRow(IdRes2.textName, StringRes2.labelName, download.getName());
        }
        addRow(IdRes2.textFilename, StringRes2.labelFilename, download.getFilename());
        addRow(IdRes2.textUri, StringRes2.labelUri, download.getUri().toString());
        addRow(IdRes2.textContentTitle, StringRes2.labelContentTitle, download.getContentTitle());
        addRow(IdRes2.textPath, StringRes2.labelPath, path);
        addRow(IdRes2.textSize, StringRes2.labelSize, download.getSizeText(getActivity()));
        addRow(IdRes2.textProgress, StringRes2.labelProgress, download.getProgressText());

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes2.titleManageDownload)
                .setView(layout)
                .setNegativeButton(StringRes2.negativeButton, null)
                .setPositiveButton(download.isRunning() ? StringRes2.positiveButton : StringRes2.positiveButtonDone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (download.isRunning()) {
                            download.cancel();
                        } else {
                            try {
                                LocalFile file = download.getFile();
                                // Opens the file with ACTION_VIEW and the MIME type MimeTypes
                                // reports for it. If no app can handle it, a toast reports the
                                // error instead.
                                Uri uri = Uri.fromFile(file);
                                String mime = MimeTypes.getInstance().getMimeType(file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, mime);
                                startActivitySafely(getActivity(), intent);
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.showToastResId(StringRes2.errorOpeningFile);
                            }
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Finishing the host ties the activity's life to this dialog, so dismissing the dialog
        // also closes DownloadDialogActivity.
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadStatusEvent event) {
        // No null check is needed here, because subscription starts in onStart, after
        // onCreateDialog has set download.
        if (event.download.getId() != download.getId()) {
            return;
        }

        // After a status event the download is no longer progressing. The bar hides and the
        // positive button reads Open.
        progressBar.setVisibility(View.INVISIBLE);
        // textSize and textProgress are always added by onCreateDialog, so these lookups by
        // addRow's ids find a view.
        TextView textSize = (TextView) infoTable.findViewById(IdRes2.textSize);
        TextView textProgress = (TextView) infoTable.findViewById(IdRes2.textProgress);
        textSize.setText(event.download.getSizeText(getActivity()));
        textProgress.setText(event.download.getProgressText());

        AlertDialog alertDialog = (AlertDialog) getDialog();
        // Only the label changes. The click listener set at creation stays and still decides by
        // isRunning when tapped.
        alertDialog.getButton(Dialog.BUTTON_POSITIVE).setText(StringRes2.positiveButtonDone);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadProgressEvent event) {
        if (event.download.getId() != download.getId()) {
            return;
        }

        // Unlike the status handler, this leaves the button label and bar visibility alone and
        // only updates the numbers.
        progressBar.setProgress(event.download.getProgress());
        TextView textSize = (TextView) infoTable.findViewById(IdRes2.textSize);
        TextView textProgress = (TextView) infoTable.findViewById(IdRes2.textProgress);
        textSize.setText(event.download.getSizeText(getActivity()));
        textProgress.setText(event.download.getProgressText());

        // Runs at most once. It fills in the path the dialog opened without as soon as an event's
        // download has a file.
        if (pathFallback && event.download.getFile() != null) {
            TextView textPath = (TextView) infoTable.findViewById(IdRes2.textPath);
            textPath.setText(event.download.getFile().getAbsolutePath());
            pathFallback = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, and EventBus rejects a second
        // registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

}

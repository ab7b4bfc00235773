/*
 * Resolves a Download from the launching intent and shows ManageDownloadDialog for it, with the
 * screen orientation locked first. A parcelled download under "download" wins over a lookup of
 * "download_request_id" through Downloader. If neither yields a download, the activity finishes at
 * once. The dialog finishes this activity when it is destroyed.
 */
package com.jrummyapps.android.downloader.activities;

import android.app.Activity;
import android.os.Bundle;

import app.util.OrientationUtil;

import com.jrummyapps.android.downloader.Download;
import com.jrummyapps.android.downloader.Downloader;
import com.jrummyapps.android.downloader.dialogs.ManageDownloadDialog;

public class DownloadDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtil.lockOrientation(this);

        Bundle extras = getIntent().getExtras();
        Download download = null;
        if (extras.containsKey("download")) {
            download = extras.getParcelable("download");
        } else if (extras.containsKey("download_request_id")) {
            int downloadRequestId = extras.getInt("download_request_id", 0);
            download = Downloader.getDownload(downloadRequestId);
        }

        if (download == null) {
            finish();
            return;
        }
        ManageDownloadDialog dialog = ManageDownloadDialog.newInstance(download);
        dialog.show(getFragmentManager(), "ManageDownloadDialog");
    }

}

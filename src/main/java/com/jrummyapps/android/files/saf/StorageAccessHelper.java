/*
 * Maps local File paths on a mount point to Storage Access Framework DocumentFile objects, using
 * one writable tree grant per mount path. getRootDocumentFile resolves a mount's root in order:
 * first the in-memory cache, then persisted grants that match by name and modification time, and
 * finally, from a non-UI thread only, a dialog. For the dialog step, the calling thread posts it
 * to the main thread and waits on holder until setResult stores a Uri or null and notifies it.
 * findDocumentFile, getOrCreateDocumentFile and createDocumentFile then walk the path segments
 * down from that root, and the stream methods open a ContentResolver stream on the resolved
 * document.
 */
package com.jrummyapps.android.files.saf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.StringRes;
import androidx.documentfile.provider.DocumentFile;

import app.core2.ActivityMonitor;
import app.core2.AppContext;
import app.theme.StyleIds;
import app.util.Log2;
import app.util.MimeTypes;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.storage.StorageChecks;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Process for getting Storage Access Framework permission.
 * - Check if have permission from previously saved document tree Uri
 * - If not, request from user if not already doing so
 * - Wait for activity result
 * - If given permission, no permission dialogs should be required now
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class StorageAccessHelper {

    /**
     * Single shared instance; the dialog's button handlers reach the waiting helper through
     * getInstance, so results must land on this object.
     */
    private static final StorageAccessHelper instance = new StorageAccessHelper();
    /**
     * Root documents keyed by mount path, guarded by synchronizing on the map itself;
     * cacheDocumentFile adds entries and nothing here removes them.
     */
    private final HashMap<String, DocumentFile> documentCache = new HashMap<>();
    /**
     * Monitor and mailbox between the thread waiting in getRootDocumentFile and the main thread;
     * setResult writes uri and then notifies under this lock.
     */
    private final PermissionResult holder = new PermissionResult();

    /**
     * Only grants that include write access can serve a mount point.
     */
    private Uri matchPermission(UriPermission uriPermission, String path) {
        if (!uriPermission.isWritePermission()) return null;
        return matchDocumentUri(uriPermission.getUri(), path);
    }

    /**
     * A tree matches a path when the tree root's name equals the path's last segment and both
     * report the same modification time, e.g. path /storage/ABCD-1234 needs a root named
     * ABCD-1234. Returns the given Uri on a match and null otherwise.
     */
    private Uri matchDocumentUri(Uri uriPermission, String path) {
        DocumentFile rootDoc = DocumentFile.fromTreeUri(AppContext.getApplication(), uriPermission);
        if (rootDoc == null) return null;
        File permFile = new File(path);
        if (!permFile.getName().equals(rootDoc.getName())) return null;
        return permFile.lastModified() != rootDoc.lastModified() ? null : uriPermission;
    }

    /**
     * Try to find if there are any already saved Uri permissions which we can reuse
     */
    private Uri findPersistedUri(MountPoint mountPoint) {
        List<UriPermission> permissions = AppContext.getApplication()
                .getContentResolver()
                .getPersistedUriPermissions();

        String path = mountPoint.getMountPath();

        // Returns the first persisted grant that matches; the order comes from the resolver's
        // list.
        for (UriPermission uriPermission : permissions) {
            Uri documentUri = matchPermission(uriPermission, path);
            if (documentUri == null) continue;
            return documentUri;
        }
        return null;
    }

    private DocumentFile getRootDocumentFile(MountPoint mountPoint) {
        String path = mountPoint.getMountPath();

        // The lock is released before the slow lookup, so two threads may both resolve the same
        // mount, and the later put then replaces the earlier entry.
        synchronized (documentCache) {
            if (documentCache.containsKey(path)) {
                return documentCache.get(path);
            }
        }

        Uri persistedUri = findPersistedUri(mountPoint);
        if (persistedUri != null) {
            return cacheDocumentFile(persistedUri, path);
        }

        // Waiting for the result below would block the UI thread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Log2.warn("Cannot request the storage permission from the UI thread.");
            return null;
        }

        // The storage label fills the dialog message together with the app name.
        LocalFile localFile = new LocalFile(path);
        String label = StorageChecks.getStorageLabel(localFile);
        @StringRes int titleResId = StyleIds.STORAGE_PERMISSION_MESSAGE;
        // Repeats until a matching tree is picked. A wrong tree shows the dialog again with
        // STORAGE_PERMISSION_RETRY_MESSAGE. A null result ends the loop. An IllegalStateException
        // posts the dialog again.
        while (true) {
            try {
                try {
                    // The dialog is posted while this thread holds holder, so setResult on the
                    // main thread cannot lock and notify until wait() has released the lock, and
                    // the notification is not lost.
                    synchronized (holder) {
                        AppContext.getMainHandler().post(new ShowDialogRunnable(label, titleResId));
                        // No timeout is set: the thread stays here until a dialog button, the
                        // missing-activity path or onActivityResult calls setResult.
                        holder.wait();
                        Uri uri = holder.uri;
                        // A null result (cancel, no activity, no picker) reuses the
                        // InterruptedException path to log and leave the loop with null.
                        if (uri == null) throw new InterruptedException();
                        // The picked tree is accepted only if its root matches this mount path by
                        // name and modification time.
                        uri = matchDocumentUri(holder.uri, path);
                        if (uri != null) return cacheDocumentFile(uri, path);
                        titleResId = StyleIds.STORAGE_PERMISSION_RETRY_MESSAGE;
                    }
                } catch (InterruptedException e) {
                    Log2.warn("Requesting the storage permission was interrupted.", e);
                    break;
                }
            } catch (IllegalStateException e) {
                Log2.error("Error showing dialog. Did the Activity get destroyed?", e);
            }
        }
        return null;
    }

    public static StorageAccessHelper getInstance() {
        return instance;
    }

    /**
     * Taking a persistable read and write grant lets findPersistedUri find this tree again after
     * the process restarts, without showing the dialog.
     */
    private DocumentFile cacheDocumentFile(Uri documentUri, String path) {
        AppContext.getApplication().getContentResolver().takePersistableUriPermission(documentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        DocumentFile documentFile = DocumentFile.fromTreeUri(AppContext.getApplication(), documentUri);
        synchronized (documentCache) {
            documentCache.put(path, documentFile);
        }
        return documentFile;
    }

    /**
     * Resolves only existing documents and creates nothing. Example: with mount /storage/X and
     * file /storage/X/a/b.txt, the substring "a/b.txt" splits into [a, b.txt], giving
     * root.findFile("a").findFile("b.txt"). Any missing segment returns null.
     */
    public DocumentFile findDocumentFile(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;

        String absPath = file.getAbsolutePath();

        MountPoint mountPoint = MountPoint.fromPath(absPath);
        if (mountPoint == null) {
            return null;
        }

        DocumentFile root = getRootDocumentFile(mountPoint);
        if (root == null) {
            return null;
        }

        if (absPath.equals(mountPoint.getMountPath())) return root;

        String[] parts;
        try {
            // Adding 1 skips the separator after the mount path; a path no longer than that throws
            // and yields null.
            parts = absPath.substring(mountPoint.getMountPath().length() + 1).split(File.separator);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        DocumentFile docFile = root;
        for (String part : parts) {
            docFile = docFile.findFile(part);
            if (docFile == null) return null;
        }
        return docFile;
    }

    /**
     * A file that does not exist is first created as an empty document through createDocumentFile,
     * so reading a new path gives an empty stream rather than failing.
     */
    public InputStream openInputStream(File file) throws IOException {
        DocumentFile documentFile;
        if (file.exists()) {
            documentFile = findDocumentFile(file);
        }
        else {
            documentFile = createDocumentFile(file);
        }
        if (documentFile == null) {
            throw new IOException("Error creating or finding document for " + file);
        }
        return AppContext.getApplication().getContentResolver().openInputStream(documentFile.getUri());
    }

    /**
     * Resolution works as in openInputStream: an existing file is looked up and a missing one is
     * created with its parent directories.
     */
    public OutputStream openOutputStream(File file, boolean append) throws IOException {
        DocumentFile documentFile;
        if (file.exists()) {
            documentFile = findDocumentFile(file);
        } else {
            documentFile = createDocumentFile(file);
        }
        if (documentFile == null) {
            throw new IOException("Error creating or finding document for " + file);
        }
        ContentResolver resolver = AppContext.getApplication().getContentResolver();
        // "wa" opens for appending. Without append, "wt" opens for writing and truncates existing
        // content.
        return append ? resolver.openOutputStream(documentFile.getUri(), "wa") : resolver.openOutputStream(documentFile.getUri(), "wt");
    }

    /**
     * Unlike createDocumentFile, every missing segment, including the last, is created as a
     * directory; existing segments are reused whatever their type.
     */
    public DocumentFile getOrCreateDocumentFile(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;

        String absPath = file.getAbsolutePath();

        MountPoint mountPoint = MountPoint.fromPath(absPath);
        if (mountPoint == null) {
            return null;
        }

        DocumentFile root = getRootDocumentFile(mountPoint);
        if (root == null) {
            return null;
        }


        if (absPath.equals(mountPoint.getMountPath())) return root;

        String[] parts;
        try {
            parts = absPath.substring(mountPoint.getMountPath().length() + 1).split(File.separator);
        } catch (Exception e) {
            Log2.error("Failed to get filenames array from " + absPath, e);
            return null;
        }

        DocumentFile docFile = root;
        for (String part : parts) {
            DocumentFile testDocFile = docFile.findFile(part);
            if (testDocFile == null) {
                docFile = docFile.createDirectory(part);
                if (docFile == null) return null;
                continue;
            }
            docFile = testDocFile;
        }
        return docFile;
    }

    /**
     * Missing intermediate segments become directories and a missing last segment becomes a file
     * whose MIME type MimeTypes derives from the File. An existing last segment is returned
     * unchanged.
     */
    public DocumentFile createDocumentFile(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;

        String path = file.getAbsolutePath();

        MountPoint mountPoint = MountPoint.fromPath(path);
        if (mountPoint == null) {
            return null;
        }

        DocumentFile root = getRootDocumentFile(mountPoint);
        if (root == null) {
            return null;
        }


        if (path.equals(mountPoint.getMountPath())) return root;

        String[] parts;
        try {
            parts = path.substring(mountPoint.getMountPath().length() + 1).split(File.separator);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        int length = parts.length;
        DocumentFile docFile = root;
        for (int i = 0; i < length; i++) {
            DocumentFile testDocFile = docFile.findFile(parts[i]);
            if (testDocFile == null) {
                if (i == length - 1) {
                    String mimeType = MimeTypes.getInstance().getMimeType(file);
                    // If createFile fails, the loop ends because this is the last segment, and
                    // null is returned.
                    docFile = docFile.createFile(mimeType, parts[i]);
                } else {
                    docFile = docFile.createDirectory(parts[i]);
                    if (docFile == null) return null;
                }
            } else {
                docFile = testDocFile;
            }
        }
        return docFile;
    }

    /**
     * Returns true only for the picker's request code, so the caller knows the result was consumed
     * here. A missing data Intent is passed on as null, which ends the waiting loop.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 69 is the request code of the document tree picker
        if (requestCode == 69) {
            setResult(data == null ? null : data.getData());
        }
        return requestCode == 69;
    }

    /**
     * Called on the main thread by the dialog, the runnable and onActivityResult; each call wakes
     * the thread blocked in getRootDocumentFile.
     */
    void setResult(Uri uri) {
        synchronized (holder) {
            holder.uri = uri;
            holder.notify();
        }
    }

    final class PermissionResult {
        Uri uri;
    }

    /**
     * Runs on the main handler and shows the dialog from whatever activity is current at that
     * moment.
     */
    private final class ShowDialogRunnable implements Runnable {

        private final String label;
        @StringRes private final int titleResId;

        ShowDialogRunnable(String label, @StringRes int titleResId) {
            this.label = label;
            this.titleResId = titleResId;
        }

        @Override
        public void run() {
            Activity activity = ActivityMonitor.getInstance().getCurrentActivity();
            // Without an activity there is no way to ask, so a null result is delivered at once
            // and the worker does not wait forever.
            if (activity == null) {
                setResult(null);
                return;
            }
            try {
                StoragePermissionDialog.newInstance(label, titleResId).show(
                        activity.getFragmentManager(),
                        "RequestStoragePermissionDialog"
                );
            } catch (IllegalStateException e) {
                Log2.error("Error showing dialog. Did the Activity get destroyed?", e);
                setResult(null);
            }
        }
    }

    /**
     * Values go through the arguments Bundle so that a fragment recreated by the framework still
     * has its label and message.
     */
    public static class StoragePermissionDialog extends DialogFragment {

        public static StoragePermissionDialog newInstance(String label, @StringRes int titleResId) {
            StoragePermissionDialog dialog = new StoragePermissionDialog();
            Bundle args = new Bundle();
            args.putInt("title_res_id", titleResId);
            args.putString("storage_label", label);
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Logs the call, then starts the activity unless the intent is null, in which case nothing
         * starts and no result arrives.
         */
        private static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
            if (intent == null) {
                return;
            }
            activity.startActivityForResult(intent, requestCode);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String label = getArguments().getString("storage_label");
            @StringRes int titleResId = getArguments().getInt("title_res_id", StyleIds.STORAGE_PERMISSION_MESSAGE);
            // The dialog cannot be dismissed, so it ends only through a button: Cancel delivers
            // null, and OK starts the picker, whose result must be forwarded to onActivityResult
            // to wake the waiting thread.
            setCancelable(false);
            return new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(StyleIds.STORAGE_PERMISSION_TITLE)
                    .setMessage(getString(titleResId, label, AppContext.getAppName()))
                    .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getInstance().setResult(null);
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                // Restricts the picker to local storage, where trees can map to
                                // mount paths.
                                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                int FLAG_GRANT_PERSISTABLE_URI_PERMISSION = 0x00000040;
                                // The persistable grant flag lets cacheDocumentFile take a lasting
                                // permission on the returned tree.
                                intent.addFlags(FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                safedkStartActivityForResult(
                                        getActivity(),
                                        intent,
                                        69
                                );
                            } catch (ActivityNotFoundException e) {
                                // When no activity can handle the picker intent, a null result is
                                // delivered so the waiting thread stops.
                                getInstance().setResult(null);
                            }
                        }
                    })
                    .create();
        }
    }
}

package com.jrummyapps.android.files.saf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import app.core2.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File changes on a KitKat SD card, which apps can't write directly: the media provider, which
 * can, makes them.
 */
public class KitKatFileOps {

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * @return true if the file is gone.
     */
    public static boolean deleteLegacy(@NonNull File file) {
        ContentResolver resolver = AppContext.getApplication().getContentResolver();
        String[] args = {file.getAbsolutePath()};
        resolver.delete(FILES_URI, MediaStore.MediaColumns.DATA + "=?", args);
        if (file.exists()) {
            // the provider deletes a file it has a row for
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            resolver.insert(FILES_URI, values);
            resolver.delete(FILES_URI, MediaStore.MediaColumns.DATA + "=?", args);
        }
        return !file.exists();
    }

    /**
     * Makes the folder and its missing parents: the provider makes the parents of a file it
     * writes, and the file is then deleted again.
     */
    public static void makeDirectoriesLegacy(@NonNull File dir) throws IOException {
        if (dir.isDirectory()) return;
        File probe = new File(dir, ".probe");
        ContentResolver resolver = AppContext.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, probe.getAbsolutePath());
        Uri uri = resolver.insert(FILES_URI, values);
        if (uri != null) {
            OutputStream out = resolver.openOutputStream(uri);
            if (out != null) out.close();
            resolver.delete(uri, null, null);
        }
        if (!dir.isDirectory()) throw new IOException("Error creating " + dir);
    }
}

package com.jrummyapps.android.storage;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import app.core2.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A shared storage volume: the primary (emulated) storage, an SD card or a USB drive.
 */
public class StorageVolume {

    public enum Type {
        PRIMARY, SECONDARY, TERTIARY
    }

    private final String path;
    private final Type type;

    StorageVolume(String path, Type type) {
        this.path = path;
        this.type = type;
    }

    /**
     * The primary storage first, then each other volume that has an app folder: the first one is
     * the SD card, later ones are USB drives.
     */
    @NonNull
    public static List<StorageVolume> getVolumes() {
        List<StorageVolume> volumes = new ArrayList<>();
        volumes.add(new StorageVolume(Environment.getExternalStorageDirectory().getAbsolutePath(), Type.PRIMARY));
        Context context = AppContext.getApplication();
        File[] dirs = context != null ? context.getExternalFilesDirs(null) : new File[0];
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) continue;
            String dir = dirs[i].getAbsolutePath();
            int end = dir.indexOf("/Android/data");
            if (end > 0) {
                volumes.add(new StorageVolume(dir.substring(0, end), i == 1 ? Type.SECONDARY : Type.TERTIARY));
            }
        }
        return volumes;
    }

    public String getPath() {
        return path;
    }

    public Type getType() {
        return type;
    }
}

package com.jrummyapps.android.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core2.AppContext;

import com.valdaza.busybox.installer.R;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Where a file lives: the app's own data folder (internal storage), the primary shared storage
 * (external storage), an SD card (secondary) or a USB drive (tertiary).
 */
public class StorageChecks {

    /**
     * Folders searched for binaries: the usual binary folders of a rooted device, then those on
     * PATH.
     */
    public static final String[] BINARY_PATHS;

    static {
        Set<String> paths = new LinkedHashSet<>();
        for (String path : new String[]{"/sbin", "/system/bin", "/system/xbin", "/su/bin", "/su/xbin",
            "/vendor/bin", "/data/local/bin", "/data/local/xbin", "/data/local"}) {
            paths.add(path);
        }
        String env = System.getenv("PATH");
        if (env != null) {
            for (String path : env.split(":")) {
                if (!path.isEmpty()) paths.add(path);
            }
        }
        BINARY_PATHS = paths.toArray(new String[0]);
    }

    @Nullable
    public static File findBinary(@NonNull String name) {
        for (String path : BINARY_PATHS) {
            File file = new File(path, name);
            if (file.isFile()) return file;
        }
        return null;
    }

    public static long getTotalBytes(@NonNull StatFs stat) {
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableBytes(@NonNull StatFs stat) {
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    @NonNull
    public static File resolveFile(@NonNull File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    /**
     * The volume whose root is the file or holds it.
     */
    @Nullable
    static StorageVolume getVolume(@NonNull File file) {
        String path = file.getAbsolutePath();
        for (StorageVolume volume : StorageVolume.getVolumes()) {
            if (path.equals(volume.getPath()) || path.startsWith(volume.getPath() + File.separator)) return volume;
        }
        return null;
    }

    private static boolean isRoot(File file, StorageVolume.Type type) {
        StorageVolume volume = getVolume(file);
        return volume != null && volume.getType() == type && volume.getPath().equals(file.getAbsolutePath());
    }

    private static boolean isOn(File file, StorageVolume.Type type) {
        StorageVolume volume = getVolume(file);
        return volume != null && volume.getType() == type && !volume.getPath().equals(file.getAbsolutePath());
    }

    public static boolean isExternalStorageRoot(@NonNull File file) {
        return isRoot(file, StorageVolume.Type.PRIMARY);
    }

    public static boolean isSecondaryStorageRoot(@NonNull File file) {
        return isRoot(file, StorageVolume.Type.SECONDARY);
    }

    public static boolean isTertiaryStorageRoot(@NonNull File file) {
        return isRoot(file, StorageVolume.Type.TERTIARY);
    }

    public static boolean isOnExternalStorage(@NonNull File file) {
        return isOn(file, StorageVolume.Type.PRIMARY);
    }

    public static boolean isOnSecondaryStorage(@NonNull File file) {
        return isOn(file, StorageVolume.Type.SECONDARY);
    }

    public static boolean isOnTertiaryStorage(@NonNull File file) {
        return isOn(file, StorageVolume.Type.TERTIARY);
    }

    private static String getInternalStoragePath() {
        Context context = AppContext.getApplication();
        return context != null ? context.getApplicationInfo().dataDir : null;
    }

    public static boolean isInternalStorage(@NonNull File file) {
        return file.getAbsolutePath().equals(getInternalStoragePath());
    }

    public static boolean isOnInternalStorage(@NonNull File file) {
        String internal = getInternalStoragePath();
        return internal != null && file.getAbsolutePath().startsWith(internal + File.separator);
    }

    public static boolean isEmulatedStorage(@NonNull File file) {
        return Environment.isExternalStorageEmulated() && (isExternalStorageRoot(file) || isOnExternalStorage(file));
    }

    public static boolean isSdCard(@NonNull File file) {
        return isSecondaryStorageRoot(file) || isOnSecondaryStorage(file);
    }

    public static boolean isStorageRoot(@NonNull File file) {
        StorageVolume volume = getVolume(file);
        return volume != null && volume.getPath().equals(file.getAbsolutePath());
    }

    /**
     * A path that leads to a volume's root through links, e.g. /sdcard.
     */
    public static boolean isStorageDirectory(@NonNull File file) {
        return isStorageRoot(resolveFile(file));
    }

    /**
     * The name of the file's volume ("Internal storage", "SD card", "USB storage"), or the file's
     * own name when it is on none.
     */
    @NonNull
    public static String getStorageLabel(@NonNull File file) {
        StorageVolume volume = getVolume(resolveFile(file));
        Context context = AppContext.getApplication();
        if (volume == null || context == null) return file.getName();
        switch (volume.getType()) {
            case PRIMARY:
                return context.getString(R.string.storage_primary);
            case SECONDARY:
                return context.getString(R.string.storage_secondary);
            default:
                return context.getString(R.string.storage_tertiary);
        }
    }

    /**
     * Removable volumes can't be written with plain file calls from KitKat on: the Storage Access
     * Framework (or, on KitKat, the media provider) is needed.
     */
    public static boolean requiresSaf(@NonNull File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && (isSdCard(file) || isTertiaryStorageRoot(file) || isOnTertiaryStorage(file));
    }

    /**
     * A file on a removable volume that the app can't write directly.
     */
    public static boolean requiresDocumentFile(@NonNull File file) {
        File target = file.exists() ? file : file.getParentFile();
        return requiresSaf(file) && (target == null || !target.canWrite());
    }

    /**
     * Folders made through root outside the shared volumes get root's restrictive mode.
     */
    public static boolean needsPermissionFix(@NonNull File file) {
        return getVolume(file) == null;
    }
}

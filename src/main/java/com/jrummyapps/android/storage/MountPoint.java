/*
 * Reads /proc/mounts into mount entries, picks the entry that holds a given path, and remounts an
 * entry through root. fromPath and remount each reread the file, so their results follow the live
 * mount table. Entries compare and hash by mount folder only.
 */
package com.jrummyapps.android.storage;

import androidx.annotation.NonNull;

import app.shell.Shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One line of /proc/mounts: the folder a file system is mounted on and its options.
 */
public class MountPoint {

    private final String mountPath;
    private final List<String> options;

    MountPoint(String mountPath, String options) {
        this.mountPath = mountPath;
        // Options are the comma list, e.g. "rw,relatime" gives [rw, relatime], so isReadOnly and
        // remount test whole words.
        this.options = Arrays.asList(options.split(","));
    }

    /**
     * The mounts listed in /proc/mounts, in their order there.
     */
    @NonNull
    private static List<MountPoint> getMounts() {
        List<MountPoint> mounts = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ");
                // Lines with fewer than four space-separated fields are skipped; a read error ends
                // the list with what was read so far.
                if (fields.length >= 4) {
                    // Field 1 is the folder, with spaces written as \040; field 3 is the options.
                    mounts.add(new MountPoint(fields[1].replace("\\040", " "), fields[3]));
                }
            }
        } catch (IOException ignored) {
        }
        return mounts;
    }

    /**
     * The mount that holds the path: the last listed mount on its deepest mounted folder.
     */
    @NonNull
    public static MountPoint fromPath(@NonNull String path) throws MountPointException {
        String canonical;
        try {
            canonical = new File(path).getCanonicalPath();
        } catch (IOException e) {
            canonical = new File(path).getAbsolutePath();
        }
        MountPoint found = null;
        for (MountPoint mount : getMounts()) {
            // The trailing slash keeps /system from matching /systemx/...; the root already ends
            // in one.
            String dir = mount.mountPath.equals("/") ? "/" : mount.mountPath + "/";
            if ((canonical.equals(mount.mountPath) || canonical.startsWith(dir))
                && (found == null || mount.mountPath.length() >= found.mountPath.length())) {
                found = mount;
            }
        }
        if (found == null) throw new MountPointException("No mount point for " + path);
        return found;
    }

    public String getMountPath() {
        return mountPath;
    }

    public boolean isReadOnly() {
        return options.contains("ro");
    }

    /**
     * Remounts through root with "rw" or "ro".
     *
     * @return true if the mount now has that mode.
     */
    public boolean remount(@NonNull String mode) {
        // Single quotes in the path are closed, escaped and reopened so the shell sees it as one
        // word.
        Shell.SU.run("mount -o remount," + mode + " '" + mountPath.replace("'", "'\\''") + "'");
        // Success is judged by rereading the table for the folder with the new mode, not by the
        // command's output.
        for (MountPoint mount : getMounts()) {
            if (mount.mountPath.equals(mountPath) && mount.options.contains(mode)) return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MountPoint && ((MountPoint) o).mountPath.equals(mountPath);
    }

    @Override
    public int hashCode() {
        return mountPath.hashCode();
    }

    public static class MountPointException extends RuntimeException {
        public MountPointException(String message) {
            super(message);
        }
    }
}

/*
 * Locates command-line binaries and writable storage for shell use, and runs shell commands with
 * file systems temporarily remounted read-write. Binary lookups probe /system/bin, the toybox,
 * busybox and toolbox multi-call tools, a list of search paths and the app's files directory, in
 * that order. The writable storage root is found once by test writes through the default shell and
 * kept in a static field, and toPrimaryStorage uses it to rewrite paths.
 */
package app.root;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core2.AppContext;
import app.shell.CommandResult;
import app.shell.Shell;

import com.jrummyapps.android.roottools.checks.RootCheck;
import com.jrummyapps.android.roottools.checks.SuCheck;
import com.jrummyapps.android.shell.tools.Box;
import com.jrummyapps.android.shell.tools.BusyBox;
import com.jrummyapps.android.shell.tools.ToolBox;
import com.jrummyapps.android.shell.tools.ToyBox;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.storage.StorageChecks;
import com.jrummyapps.android.storage.StorageVolume;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RootUtils {

    /**
     * Set on the first findWritableStorage call under the class lock and never cleared, so later
     * volume changes are not picked up.
     */
    private static String writableStoragePath;

    /**
     * Tries each search path in order, then the app's files directory when an application context
     * exists. If none holds the file, the bare name comes back unchanged, never null.
     */
    public static String findFileInPaths(String filename) {
        for (String path : StorageChecks.BINARY_PATHS) {
            File file = new File(path, filename);
            if (file.exists())
                return file.getAbsolutePath();
        }

        Context ctx = AppContext.getApplication();
        if (ctx != null) {
            File file = new File(ctx.getFilesDir(), filename);
            if (file.exists())
                return file.getAbsolutePath();
        }

        return filename;
    }

    public static File toPrimaryStorage(@NonNull File file) {
        final String path = file.getAbsolutePath();

        // Only paths strictly under a primary volume are rewritten. With volume
        // /storage/emulated/0 and writable root /sdcard, /storage/emulated/0/Download/a.txt
        // becomes /sdcard/Download/a.txt. The appended separator keeps /storage/emulated/01 from
        // matching, and the volume root itself is returned as given.
        for (StorageVolume volume : StorageVolume.getVolumes()) {
            if (volume.getType() == StorageVolume.Type.PRIMARY && path.startsWith(volume.getPath() + File.separator)) {
                return new File(findWritableStorage() + path.substring(volume.getPath().length()));
            }
        }

        return file;
    }

    public static String toPrimaryStoragePath(@NonNull File file) {
        return toPrimaryStorage(file).getAbsolutePath();
    }

    @SuppressLint("SdCardPath")
    public static String findWritableStorage() {
        synchronized (RootUtils.class) {
            if (writableStoragePath == null) {
                // test each primary volume for shell write access with a temporary file
                for (StorageVolume volume : StorageVolume.getVolumes()) {
                    if (volume.getType() != StorageVolume.Type.PRIMARY)
                        continue;

                    // A random hex name built from the bits of a random double makes a clash with
                    // an existing file unlikely.
                    final String filename = Long.toHexString(Double.doubleToLongBits(Math.random()));
                    final File file = new File(volume.getPath(), filename + ".tmp");

                    final CommandResult result = Shell.DEFAULT.run("echo 'test' > \"" + file.getAbsolutePath() + "\"");
                    // The shell may create a file the app cannot delete, so a failed Java delete
                    // falls back to rm through the same shell. Cleanup runs before the result
                    // check, on success and failure alike.
                    if (file.exists() && !file.delete())
                        Shell.DEFAULT.run("rm \"" + file.getAbsolutePath() + "\"");
                    // Write access is judged by the shell's exit code, not by whether the app sees
                    // the file. The first writable primary volume wins.
                    if (result.isSuccessful()) {
                        writableStoragePath = volume.getPath();
                        break;
                    }
                }

                // no writable volume found, fall back
                if (writableStoragePath == null) {
                    final File fallback = Environment.getExternalStorageDirectory();
                    // The result is never null: the external storage directory first, then "/sdcard".
                    writableStoragePath = fallback != null ? fallback.getAbsolutePath() : "/sdcard";
                }
            }
        }

        return writableStoragePath;
    }

    @Nullable
    public static String findBinary(@NonNull String binaryName) {
        // first try /system/bin
        final File file = new File("/system/bin", binaryName);
        // The first hit wins, in this order: /system/bin (where the file must also be executable),
        // then toybox on Android 6.0 and later, busybox, toolbox, the search paths and the files
        // directory. A multi-call tool hit returns that tool's getCommand for the applet.
        if (file.exists() && file.canExecute())
            return file.getAbsolutePath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // try toybox
            ToyBox toybox = ToyBox.getInstance();
            if (toybox.exists() && toybox.isApplet(binaryName))
                return toybox.getCommand(binaryName);
        }

        // try busybox
        BusyBox busybox = BusyBox.getInstance();
        if (busybox.exists() && busybox.isApplet(binaryName))
            return busybox.getCommand(binaryName);

        // try toolbox
        ToolBox toolbox = ToolBox.getInstance();
        if (toolbox.exists() && toolbox.isApplet(binaryName))
            return toolbox.getCommand(binaryName);

        // check the search paths
        for (String path : StorageChecks.BINARY_PATHS) {
            final File f = new File(path, binaryName);
            if (f.exists()) return f.getAbsolutePath();
        }

        if (AppContext.getApplication() != null) {
            File f = new File(AppContext.getApplication().getFilesDir(), binaryName);
            if (f.exists()) return f.getAbsolutePath();
        }

        // nothing found
        return null;
    }

    @Nullable
    public static String findFirstBinary(String... binaryNames) {
        // Names are tried in the order given, so an earlier name wins even if a later one sits in
        // a higher-ranked location.
        for (String name : binaryNames) {
            final String path = findBinary(name);
            if (path != null) return path;
        }

        return null;
    }

    public static Set<String> findAllBinaries(String binaryName) {
        // Uses the same sources and order as findBinary, except that /system/bin needs only to
        // exist. The insertion-ordered set keeps discovery order and drops repeated entries. The
        // set may be empty but is never null.
        Set<String> retval = new LinkedHashSet<>();

        final File file = new File("/system/bin", binaryName);
        if (file.exists())
            retval.add(file.getAbsolutePath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ToyBox toybox = ToyBox.getInstance();
            if (toybox.exists() && toybox.isApplet(binaryName))
                retval.add(toybox.getCommand(binaryName));
        }

        BusyBox busybox = BusyBox.getInstance();
        if (busybox.exists() && busybox.isApplet(binaryName))
            retval.add(busybox.getCommand(binaryName));

        ToolBox toolbox = ToolBox.getInstance();
        if (toolbox.exists() && toolbox.isApplet(binaryName))
            retval.add(toolbox.getCommand(binaryName));

        for (String path : StorageChecks.BINARY_PATHS) {
            final File f = new File(path, binaryName);
            if (f.exists())
                retval.add(f.getAbsolutePath());
        }

        if (AppContext.getApplication() != null) {
            File f = new File(AppContext.getApplication().getFilesDir(), binaryName);
            if (f.exists())
                retval.add(f.getAbsolutePath());
        }

        return retval;
    }

    public static Box getUtilityBox() {
        // prefer busybox
        BusyBox busybox = BusyBox.getInstance();
        if (busybox.exists())
            return busybox;

        // then toybox
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ToyBox toybox = ToyBox.getInstance();
            if (toybox.exists())
                return toybox;
        }

        // else toolbox
        return ToolBox.getInstance();
    }

    public static boolean isRooted() {
        return RootCheck.getInstance().uidIsZero;
    }

    public static boolean hasSuBinary() {
        return SuCheck.getInstance().executable;
    }

    public static CommandResult runCommandOnMount(File file, String ...command) {
        MountPoint mp = null;
        boolean remounted = false;
        // If the mount point cannot be found, mp stays null and remounted stays false, and the
        // command still runs on the mount as it is. A read-only mount is set back to ro afterwards
        // only when the rw remount reported success.
        try {
            mp = MountPoint.fromPath(file.getAbsolutePath());
            if (mp.isReadOnly())
                remounted = mp.remount("rw");
        }
        catch (MountPoint.MountPointException ignored) {}

        CommandResult ret = Shell.DEFAULT.run(command);

        if (remounted)
            mp.remount("ro");

        return ret;
    }

    public static CommandResult runCommandOnMounts(File[] files, String ...command) {
        // Paths whose mount point cannot be found are skipped. Files on the same mount collapse
        // into one entry as far as MountPoint equality allows.
        Set<MountPoint> mps = new LinkedHashSet<>();
        for (File file : files) {
            try {
                mps.add(MountPoint.fromPath(file.getAbsolutePath()));
            }
            catch (MountPoint.MountPointException ignored) {}
        }

        // Records each read-only mount with whether its rw remount succeeded. Only entries marked
        // true are set back to ro after the single command run.
        Map<MountPoint,Boolean> remounteds = new LinkedHashMap<>();
        for (MountPoint mp : mps) {
            if (mp.isReadOnly())
                remounteds.put(mp, mp.remount("rw"));
        }

        CommandResult ret = Shell.DEFAULT.run(command);

        for (Map.Entry<MountPoint,Boolean> entry : remounteds.entrySet()) {
            if (entry.getValue())
                entry.getKey().remount("ro");
        }

        return ret;
    }
}

/*
 * Produces directory listings for a few Android system paths by probing known candidate child
 * names with exists(), rather than enumerating the directory. The path is canonicalized and then
 * matched. "/" and "/data" use the fixed name tables, while "/data/data" and "/data/app" build
 * names from installed package names. A child of "/data/app" is listed as holding base.apk, and
 * the parent of the external storage directory gets the storage directory plus numbered, obb and
 * legacy entries. Any other path, or any exception, yields null.
 */
package com.jrummyapps.android.files;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.core2.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A holder class providing listing for some standard paths.
 */
public final class SystemPathLister {

    /**
     * Candidate children of "/"; several names embed Build.DEVICE, so on a device named "x" the
     * table holds "fstab.x" and "init.x.rc". Names that do not exist are dropped, so extra entries
     * cost only a probe.
     */
    static final String[] rootEntries =
        {
                "acct", "bin", "cache", "charger", "config", "d", "data", "default.prop",
                "dev", "etc", "file_contexts", "firmware", "fstab." + Build.DEVICE, "home", "init", "init." + Build.DEVICE + ".diag.rc",
                "init." + Build.DEVICE + ".rc", "init." + Build.DEVICE + ".usb.rc",
                "init.environ.rc", "init.rc", "init.trace.rc", "init.usb.configfs.rc",
                "init.usb.rc", "init.zygote32.rc", "init.zygote64_32.rc", "lib", "mnt", "oem", "opt",
                "persist", "proc", "property_contexts", "res", "root", "sbin",
                "sdcard", "seapp_contexts", "selinux_version", "sepolicy", "service_contexts",
                "storage", "su", "sys", "system", "usr", "uventd." + Build.DEVICE + ".rc",
                "uventd.rc", "var", "vendor", "xbin"
        };

    static final String[] dataSubdirs =
        {
                "adb", "anr", "app", "app-asec", "app-lib", "app-private", "audio", "backup", "bootchart",
                "bugreports", "connectivity", "dalvik-cache", "data", "drm", "fpc", "local",
                "lost+found", "media", "mediarm", "misc", "nfc", "property", "resource-cache",
                "security", "shared", "system", "time", "tombstones", "user"
        };

    /**
     * Gets listing suitable for specific system file paths.
     *
     * @param path the path for which to obtain listing.
     *
     * @return the listing of {@link LocalFile}s or null in case of an error.
     */
    public static LocalFile[] listSystemChildren(LocalFile path) {
        try {
            // Canonicalizing first lets a symlinked or non-normalized path still match the exact
            // string comparisons below; any exception here lands in the catch and gives null.
            String pathStr = LocalFile.resolveCanonical(path).path;
            if (pathStr.equals("/")) {
                List<LocalFile> result = new ArrayList<>();
                for (String entry : rootEntries) {
                    LocalFile file = new LocalFile(path, entry);
                    if (file.exists()) {
                        result.add(file);
                    }
                }
                return result.toArray(new LocalFile[result.size()]);
            } else if (pathStr.startsWith("/data")) {
                if (pathStr.equals("/data")) {
                    List<LocalFile> result = new ArrayList<>();
                    for (String entry : dataSubdirs) {
                        LocalFile file = new LocalFile(path, entry);
                        if (file.exists()) {
                            result.add(file);
                        }
                    }
                    return result.toArray(new LocalFile[result.size()]);
                } else if (pathStr.equals("/data/data")) {
                    List<LocalFile> result = new ArrayList<>();
                    // Each installed application's package name is tried as a directory name
                    // directly under /data/data.
                    PackageManager pm = AppContext.getApplication().getPackageManager();
                    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    for (ApplicationInfo ai : packages) {
                        String path1 = ai.packageName;
                        LocalFile file = new LocalFile(path, path1);
                        if (file.exists()) {
                            result.add(file);
                        }
                    }
                    return result.toArray(new LocalFile[result.size()]);
                } else if (pathStr.equals("/data/app")) {
                    List<LocalFile> result = new ArrayList<>();
                    PackageManager pm = AppContext.getApplication().getPackageManager();
                    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    for (ApplicationInfo ai : packages) {
                        String path1 = ai.packageName;
                        // Install directories are probed with suffixes 1 and 2, so package "com.a"
                        // tries "com.a-1" and "com.a-2", and both are added when both exist.
                        for (int i : new int[]{1, 2}) {
                            String name = String.format(Locale.ENGLISH, "%s-%d", path1, i);
                            LocalFile file = new LocalFile(path, name);
                            if (file.exists()) {
                                result.add(file);
                            }
                        }
                    }
                    return result.toArray(new LocalFile[result.size()]);
                } else {
                    // A direct child of /data/app is listed as containing base.apk alone, returned
                    // without an exists() check; any other path under /data falls through to null.
                    String parent = path.getParent();
                    if (TextUtils.equals(parent, "/data/app")) {
                        return new LocalFile[]{new LocalFile(path, "base.apk")};
                    }
                }
            } else {
                File sdcardDir = Environment.getExternalStorageDirectory();
                // Matches the directory holding external storage, e.g. /storage/emulated when
                // external storage is /storage/emulated/0.
                if (pathStr.equals(sdcardDir.getParent())) {
                    List<LocalFile> result = new ArrayList<>();
                    LocalFile sdcard = new LocalFile(sdcardDir);
                    // The external storage directory is always listed first, without an exists()
                    // check.
                    result.add(sdcard);
                    // Numbered siblings 0 through 10 are probed; the equals check keeps the
                    // storage directory from appearing twice when it is one of them, as
                    // /storage/emulated/0 is.
                    for (int i = 0; i < 11; i++) {
                        LocalFile file = new LocalFile(pathStr, String.valueOf(i));
                        if (file.exists() && !sdcard.equals(file)) {
                            result.add(file);
                        }
                    }
                    for (String path1 : new String[]{"obb", "legacy"}) {
                        LocalFile file = new LocalFile(pathStr, path1);
                        if (file.exists()) {
                            result.add(file);
                        }
                    }
                    return result.toArray(new LocalFile[result.size()]);
                }
            }
        } catch (Exception ignore) {
            // Not important
        }

        // Reached for every path not handled above and after any exception, so null means "no
        // special listing" rather than an empty directory.
        return null;
    }
}

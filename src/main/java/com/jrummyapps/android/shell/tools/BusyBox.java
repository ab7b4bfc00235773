/*
 * Wraps a busybox binary: getInstance returns one shared, lazily created instance, and fromPath
 * returns a new one bound to a given path. Applets are read from the `--list` output, or from the
 * help text when that fails, and then cached per instance. The version string is parsed from the
 * no-argument output and kept until lastModified() changes. getUsage runs `<applet> --help` and
 * keeps its error-stream text from the `Usage:` line on. The CREATOR rebuilds instances from a
 * Parcel.
 */
package com.jrummyapps.android.shell.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.shell.CommandResult;
import app.shell.Shell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BusyBox extends Box {

    /**
     * The singleton instance of {@link BusyBox}
     */
    private static volatile BusyBox instance;

    /**
     * Get the singleton instance of {@link BusyBox}.
     *
     * @return the global BusyBox instance
     */
    public static BusyBox getInstance() {
        // Double-checked locking: the volatile field makes the built instance visible to other
        // threads, and the second check under the lock stops two threads that both saw null from
        // each creating one.
        if (instance == null) {
            synchronized (BusyBox.class) {
                if (instance == null) {
                    instance = new BusyBox();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike getInstance, each call returns a separate instance, so its applet and version caches
     * are not shared.
     */
    public static BusyBox fromPath(String path) {
        return new BusyBox(path);
    }

    /**
     * List the applets binary supports.
     *
     * @param binary the path to the binary
     * @return the list of applets supported by the binary
     */
    public static List<String> listApplets(String binary) {
        List<String> applets = new ArrayList<>();
        // The quotes keep a path containing spaces as one word, and `--list` prints one applet
        // name per line.
        CommandResult r = Shell.SH.run(new String[]{"\"" + binary + "\" --list"});
        if (r.isSuccessful() && !TextUtils.isEmpty(r.getOutput())) {
            Collections.addAll(applets, r.getOutput().split("\n"));
        } else {
            // The fallback runs the binary bare and reads the comma-separated names after the
            // "Currently defined functions:" header.
            r = Shell.SH.run(new String[]{binary});
            if (r.output != null) {
                boolean defined = false;
                for (String curString : r.getOutput().split("\n")) {
                    // The check runs before the flag is set, so the header line itself is never
                    // split. A following line "  [, [[, ash," yields "[", "[[", "ash".
                    if (defined) {
                        String[] split = curString.split(",");
                        for (String aSplit : split) {
                            applets.add(aSplit.trim());
                        }
                    }
                    if (curString.toLowerCase(Locale.ENGLISH).startsWith("currently defined functions:")) {
                        defined = true;
                    }
                }
            }
        }
        return applets;
    }

    /**
     * The current busybox version
     */
    private String version;

    /**
     * The last modified time at which the version string was loaded.
     */
    private long versionModified;

    private BusyBox() {
        super("busybox");
    }

    private BusyBox(String path) {
        super(path, "busybox");
    }

    protected BusyBox(Parcel in) {
        super(in);
    }

    @Override
    public List<String> getApplets() {
        // The list is computed on first call and then reused while `applets` stays non-null.
        if (applets == null)
            applets = listApplets(path);
        return applets;
    }

    /**
     * Get the BusyBox version string.
     *
     * @return the version string
     */
    public String getVersion() {
        // The cached version is reloaded when none is held yet or when lastModified() returns a
        // value different from the one seen at the last load.
        if (version == null || versionModified != lastModified()) {
            // The time is recorded even if the parse fails, but a null version still forces
            // another attempt on the next call.
            versionModified = lastModified();
            CommandResult r = Shell.SH.run(new String[]{path});
            if (r.isSuccessful() && r.output != null) {
                try {
                    // The second whitespace-separated token of the first non-empty line is taken,
                    // so "BusyBox vX.Y multi-call binary" gives "vX.Y". If there are too few
                    // tokens, the previous value is kept.
                    version = r.getOutput().split("[\n]+")[0].split("\\s+")[1];
                } catch (IndexOutOfBoundsException ignore) {
                }
            }
        }
        return version;
    }

    public String getUsage(String applet) {
        String command = path + " " + applet + " --help";
        CommandResult r = Shell.SH.run(new String[]{command});
        StringBuilder sb = new StringBuilder();
        // Help text is read from the error stream. Lines before the first one starting with
        // "usage:" (any case) are dropped, and every line after it is kept. With no such line the
        // result is empty.
        if (r.error != null) {
            boolean usage = false;
            for (String curString : r.error) {
                if (curString.trim().toLowerCase(Locale.ENGLISH).startsWith("usage:")) {
                    usage = true;
                }
                if (usage) sb.append(curString).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Parcelable needs this creator; it rebuilds through the Parcel constructor.
     */
    public static final Parcelable.Creator<BusyBox> CREATOR = new Parcelable.Creator<BusyBox>() {
        public BusyBox createFromParcel(Parcel in) {
            return new BusyBox(in);
        }

        public BusyBox[] newArray(int size) {
            return new BusyBox[size];
        }
    };
}

package com.jrummyapps.android.shell.tools;

import android.os.Parcel;
import android.os.Parcelable;

import app.shell.CommandResult;
import app.shell.Shell;

import com.jrummyapps.android.storage.StorageChecks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A multi-call binary (busybox, toybox, toolbox) whose applets run as "binary applet args".
 */
public abstract class Box extends File implements Parcelable {

    /**
     * The binary's absolute path, or its bare name when it isn't found.
     */
    public final String path;
    public final String name;
    protected List<String> applets;

    protected Box(String name) {
        this(find(name), name);
    }

    protected Box(String path, String name) {
        super(path);
        this.path = path;
        this.name = name;
    }

    protected Box(Parcel in) {
        this(in.readString(), in.readString());
    }

    private static String find(String name) {
        File file = StorageChecks.findBinary(name);
        return file != null ? file.getAbsolutePath() : name;
    }

    /** The applets, listed once from the binary's own output. */
    public List<String> getApplets() {
        if (applets == null)
            applets = listApplets();
        return applets;
    }

    public boolean isApplet(String applet) {
        return getApplets().contains(applet);
    }

    /**
     * The command that runs the applet, e.g. "/system/bin/toybox ls".
     */
    public String getCommand(String applet) {
        return path + " " + applet;
    }

    /**
     * The names the binary prints when run without arguments.
     */
    protected List<String> listApplets() {
        List<String> names = new ArrayList<>();
        CommandResult r = Shell.SH.run("\"" + path + "\"");
        for (String line : r.output) {
            for (String word : line.trim().split("\\s+")) {
                if (!word.isEmpty()) names.add(word);
            }
        }
        return names;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
    }
}

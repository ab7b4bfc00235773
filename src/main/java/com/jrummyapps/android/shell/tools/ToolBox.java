/*
 * Represents the toolbox binary as one lazily created, shared instance. Its applet list is filled
 * once from the inherited listing, and isApplet also accepts the names in a fixed tool table, but
 * only when the binary exists. The CREATOR rebuilds instances from a Parcel.
 */
package com.jrummyapps.android.shell.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class ToolBox extends Box {

    /**
     * The singleton instance of {@link ToolBox}
     */
    private static volatile ToolBox instance;

    /**
     * These are fallback names: isApplet consults them only when the listed applets lack the name.
     */
    private static final String[] tools = new String[]{
            "cat", "chcon", "chmod", "chown", "clear", "cmp", "cp", "date",
            "dd", "df", "dmesg", "du", "getenforce", "getevent", "getprop",
            "getsebool", "grep", "hd", "id", "ifconfig", "iftop", "insmod",
            "ioctl", "ionice", "kill", "ln", "load_policy", "log", "ls",
            "lsmod", "lsof", "md5", "mkdir", "mkswap", "mount", "mv", "nandread",
            "netstat", "newfs_msdos", "notify", "printenv", "ps", "readlink",
            "renice", "restorecon", "rm", "rmdir", "rmmod", "route", "runcon",
            "schedtop", "sendevent", "setconsole", "setenforce", "setprop",
            "setsebool", "sleep", "smd", "start", "stop", "swapoff", "swapon",
            "sync", "top", "touch", "umount", "uptime", "vmstat", "watchprops", "wipe",
    };

    /**
     * Get the singleton instance of {@link ToolBox}.
     *
     * @return the global toolbox instance
     */
    public static ToolBox getInstance() {
        // Same double-checked locking as the other singleton, made safe for other threads by the
        // volatile field.
        if (instance == null) {
            synchronized (ToolBox.class) {
                if (instance == null) {
                    instance = new ToolBox();
                }
            }
        }
        return instance;
    }

    private ToolBox() {
        super("toolbox");
    }

    private ToolBox(Parcel in) {
        super(in);
    }

    @Override
    public List<String> getApplets() {
        // The list is computed once and reused while `applets` stays non-null.
        if (applets == null)
            applets = listApplets();
        return applets;
    }

    @Override
    public boolean isApplet(String applet) {
        // A listed applet returns true at once. Otherwise "ls" returns exists(), and a name not in
        // the table, such as "foo", returns false.
        if (!getApplets().contains(applet)) {
            for (String tool : tools) {
                if (TextUtils.equals(tool, applet)) {
                    return exists();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Parcelable needs this creator; it uses the private Parcel constructor.
     */
    public static final Parcelable.Creator<ToolBox> CREATOR = new Parcelable.Creator<ToolBox>() {
        public ToolBox createFromParcel(Parcel in) {
            return new ToolBox(in);
        }

        public ToolBox[] newArray(int size) {
            return new ToolBox[size];
        }
    };
}

package com.jrummyapps.android.files;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Names of Android's user and group ids: the fixed system ids, and "u<user>_a<app>" for app ids.
 */
public class IdResolver {

    private static final Object[][] SYSTEM_IDS = {
        {0, "root"}, {1000, "system"}, {1001, "radio"}, {1002, "bluetooth"}, {1003, "graphics"},
        {1004, "input"}, {1005, "audio"}, {1006, "camera"}, {1007, "log"}, {1008, "compass"},
        {1009, "mount"}, {1010, "wifi"}, {1011, "adb"}, {1012, "install"}, {1013, "media"},
        {1014, "dhcp"}, {1015, "sdcard_rw"}, {1016, "vpn"}, {1017, "keystore"}, {1018, "usb"},
        {1019, "drm"}, {1020, "mdnsr"}, {1021, "gps"}, {1023, "media_rw"}, {1024, "mtp"},
        {1026, "drmrpc"}, {1027, "nfc"}, {1028, "sdcard_r"}, {1029, "clat"}, {1030, "loop_radio"},
        {1031, "mediadrm"}, {1032, "package_info"}, {1033, "sdcard_pics"}, {1034, "sdcard_av"},
        {1035, "sdcard_all"}, {1036, "logd"}, {1037, "shared_relro"}, {2000, "shell"},
        {2001, "cache"}, {2002, "diag"}, {3001, "net_bt_admin"}, {3002, "net_bt"}, {3003, "inet"},
        {3004, "net_raw"}, {3005, "net_admin"}, {3006, "net_bw_stats"}, {3007, "net_bw_acct"},
        {9997, "everybody"}, {9998, "misc"}, {9999, "nobody"},
    };

    /**
     * The system ids and their names, in ascending id order.
     */
    @NonNull
    public static SparseArray<String> getUidNames() {
        SparseArray<String> names = new SparseArray<>();
        for (Object[] id : SYSTEM_IDS) names.put((Integer) id[0], (String) id[1]);
        return names;
    }

    /**
     * The name of a user or group id, e.g. 1000 gives "system" and 10057 gives "u0_a57". Other ids
     * give their number.
     */
    @NonNull
    public static String getName(int id) {
        for (Object[] systemId : SYSTEM_IDS) {
            if ((Integer) systemId[0] == id) return (String) systemId[1];
        }
        int appId = id % 100000;
        if (appId >= 10000 && appId < 20000) {
            return String.format(Locale.ENGLISH, "u%d_a%d", id / 100000, appId - 10000);
        }
        return String.valueOf(id);
    }
}

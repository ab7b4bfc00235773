/*
 * Holds a global debug switch and the path of the app-private chmod binary.
 */
package com.valdaza.busybox.installer.util;

public class Constants {

    public static boolean IS_DEBUG = false;
    
    public static final String CHMOD = "/data/data/com.valdaza.busybox.installer/files/chmod";

}

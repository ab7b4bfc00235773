package com.snap.adkit.internal;

/**
 * Stand-in (stubs/, see README) for the ad kit's debug switch, which UrlValidator reads before it
 * prints a stack trace. The ad kit isn't in this app, so the switch is off.
 */
public final class Vq {
    public static final Vq b = new Vq();

    public boolean a() {
        return false;
    }
}

/*
 * Keeps one lazily created Toybox, found by name through Box's binary search; the volatile field
 * with double-checked locking lets getInstance build it at most once across threads.
 */
package com.jrummyapps.android.shell.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Toybox, the multi-call binary of Android 6.0 and later.
 */
public class ToyBox extends Box {

    private static volatile ToyBox instance;

    public static ToyBox getInstance() {
        if (instance == null) {
            synchronized (ToyBox.class) {
                if (instance == null) {
                    instance = new ToyBox();
                }
            }
        }
        return instance;
    }

    private ToyBox() {
        super("toybox");
    }

    private ToyBox(Parcel in) {
        super(in);
    }

    /**
     * Unparcelled instances are new objects holding the written path and name, separate from the
     * one getInstance returns.
     */
    public static final Parcelable.Creator<ToyBox> CREATOR = new Parcelable.Creator<ToyBox>() {
        public ToyBox createFromParcel(Parcel in) {
            return new ToyBox(in);
        }

        public ToyBox[] newArray(int size) {
            return new ToyBox[size];
        }
    };
}

package com.jrummyapps.android.files;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Interface that defines a proxy for a file.
 */
public interface FileProxy extends Parcelable
{

    /**
     * Implementations are Parcelable and must never return null from getName or getType.
     */
    @NonNull
    String getName();

    long lastModified();

    long length();

    boolean isDirectory();

    @NonNull
    FileType getType();

}

/*
 * Orders FileProxy entries for a listing by one of eight modes (name, modification time, size or
 * extension, each ascending or descending), optionally putting folders ahead of files before the
 * mode applies. sort builds a configured comparator and sorts the list in place with
 * Collections.sort. Name comparisons use NaturalOrder, so "file2" sorts before "file10".
 */
package com.jrummyapps.android.files.sort;

import androidx.annotation.NonNull;

import app.util.FileStreams;

import com.jrummyapps.android.files.FileProxy;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileComparator implements Comparator<FileProxy> {

    /**
     * Mode 0 sorts by name ascending, 1 name descending, 2 oldest first, 3 newest first, 4
     * smallest first, 5 largest first, 6 extension ascending and 7 extension descending; any other
     * value falls back to name ascending.
     */
    public int mode = 0;
    public boolean foldersFirst = true;

    public static void sort(@NonNull List<? extends FileProxy> files, int mode, boolean foldersFirst) {
        Collections.sort(files, new FileComparator().setMode(mode)
                                                    .setFoldersFirst(foldersFirst));
    }

    @Override
    public int compare(FileProxy one, FileProxy two) {

        if (foldersFirst) {
            final boolean isOneFolder = one.isDirectory();
            final boolean isTwoFolder = two.isDirectory();
            // Applies only when exactly one entry is a folder, e.g. one a folder and two a file
            // gives -1. When both or neither are folders, the chosen mode decides.
            if ((isOneFolder || isTwoFolder) && !(isOneFolder && isTwoFolder)) {
                return !isOneFolder ? 1 : -1;
            }
        }

        int result = 0;

        switch (mode) {
            // name, ascending
            case 0:
                result = NaturalOrder.compareTo(one.getName(), two.getName());
                break;

            // name, descending
            case 1:
                result = NaturalOrder.compareTo(two.getName(), one.getName());
                break;

            // oldest first
            case 2:
                // Equal modification times leave result at 0.
                if (one.lastModified() > two.lastModified()) {
                    result = 1;
                }
                if (one.lastModified() < two.lastModified()) {
                    result = -1;
                }
                break;

            // newest first
            case 3:
                if (one.lastModified() < two.lastModified()) {
                    result = 1;
                }
                if (one.lastModified() > two.lastModified()) {
                    result = -1;
                }
                break;

            // smallest first
            case 4:
                // Two folders are ordered by name; a folder paired with a file is compared by
                // length like two files.
                if (one.isDirectory() && two.isDirectory()) {
                    result = NaturalOrder.compareTo(one.getName(), two.getName());
                } else {
                    final long one1 = one.length();
                    final long two1 = two.length();
                    if (one1 > two1) {
                        result = 1;
                    } else if (one1 < two1) {
                        result = -1;
                    } else {
                        // Equal sizes fall back to name ascending.
                        result = NaturalOrder.compareTo(one.getName(), two.getName());
                    }
                }
                break;

            // largest first
            case 5:
                if (one.isDirectory() && two.isDirectory()) {
                    result = NaturalOrder.compareTo(one.getName(), two.getName());
                } else {
                    final long one1 = one.length();
                    final long two1 = two.length();
                    // Unlike mode 4, equal sizes here return 0 with no name tie-break.
                    if (one1 < two1) {
                        result = 1;
                    } else if (one1 > two1) {
                        result = -1;
                    }
                }
                break;

            // by extension
            case 6:
                // Modes 6 and 7 put folders ahead of files even when foldersFirst is false.
                if (two.isDirectory() && !one.isDirectory()) {
                    result = 1;
                } else if (one.isDirectory() && !two.isDirectory()) {
                    result = -1;
                } else {
                    // Entries with the same extension compare as equal, so their relative order is
                    // whatever the sort leaves.
                    result = NaturalOrder.compareTo(FileStreams.getExtension(one.getName()), FileStreams.getExtension(two.getName()));
                }
                break;

            case 7:
                if (two.isDirectory() && !one.isDirectory()) {
                    result = 1;
                } else if (one.isDirectory() && !two.isDirectory()) {
                    result = -1;
                } else {
                    // Arguments are swapped to reverse the extension order, while folders stay
                    // ahead of files.
                    result = NaturalOrder.compareTo(FileStreams.getExtension(two.getName()), FileStreams.getExtension(one.getName()));
                }
                break;

            default:
                result = NaturalOrder.compareTo(one.getName(), two.getName());
                break;
        }

        return result;
    }

    /**
     * Returns this so the setters can be chained, as sort does.
     */
    public FileComparator setFoldersFirst(boolean foldersFirst) {
        this.foldersFirst = foldersFirst;
        return this;
    }

    public FileComparator setMode(int mode) {
        this.mode = mode;
        return this;
    }
}

/*
 * Wraps the support library's file provider so every query result also carries a MediaStore DATA
 * column. query copies each row of the parent cursor into a MatrixCursor whose columns come from
 * addDataColumn, then closes the parent cursor.
 */
package com.jrummyapps.android.files;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.core2.AppContext;
import app.util.Log2;

import java.util.Arrays;

public class FileProvider extends androidx.core.content.FileProvider
{

    /**
     * The authority is the application package name plus ".fileprovider", read once when the class
     * initialises.
     */
    public static final String AUTHORITY = AppContext.getApplication().getPackageName() + ".fileprovider";

    private String[] addDataColumn(String[] columnsOriginal)
    {
        for (String column : columnsOriginal)
        {
            if (MediaStore.MediaColumns.DATA.equals(column))
            {
                return columnsOriginal;
            }
        }

        // Copies the names into an array one slot longer and puts DATA last; for example, two
        // columns become three.
        String[] columns2 = Arrays.copyOf(columnsOriginal, columnsOriginal.length + 1);
        columns2[columnsOriginal.length] = MediaStore.MediaColumns.DATA;
        return columns2;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursorOriginal = super.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursorOriginal == null)
        {
            Log2.warn("Not able to apply workaround, super.query(...) returned null");
            return null;
        }

        String[] columnsOriginal = cursorOriginal.getColumnNames();
        String[] columns2 = addDataColumn(columnsOriginal);
        // The row count of the original is only the initial capacity.
        MatrixCursor cursor2 = new MatrixCursor(columns2, cursorOriginal.getCount());

        if (cursorOriginal.moveToFirst())
        {
            do
            {
                final MatrixCursor.RowBuilder builder = cursor2.newRow();

                for (int i = 0; i < columnsOriginal.length; i++)
                {
                    // Only the original columns are filled, each read as a string, so the appended
                    // DATA column receives no value.
                    builder.add(cursorOriginal.getString(i));
                }
            }
            while (cursorOriginal.moveToNext());
        }

        cursorOriginal.close();

        return cursor2;
    }

}

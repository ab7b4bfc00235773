/*
 * Wraps the SQLite table that stores scripts: a name, commands, a last run time and a set-on-boot
 * flag under an autoincrement id. Callers must call open before any query or write and close
 * afterwards, since every data method uses the handle that open stores. The INDEX constants give
 * column positions for cursors whose projection is KEYS, as returned by fetchAllScripts and
 * fetchScript.
 */
package com.valdaza.busybox.installer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valdaza.busybox.installer.util.CMDProcessor;

import java.io.File;

public class ScripterDB {

    public static final String KEY_SCRIPT_NAME = "name";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_COMMANDS = "commands";
    public static final String KEY_LAST_RUNTIME = "last_runtime";
    public static final String KEY_SET_ON_BOOT = "set_on_boot";

    /**
     * These must match the order of KEYS; reordering either one breaks the cursor reads in
     * Scripter.
     */
    public static final int INDEX_ROWID = 0;
    public static final int INDEX_SCRIPT_NAME = 1;
    public static final int INDEX_COMMANDS = 2;
    public static final int INDEX_LAST_RUNTIME = 3;
    public static final int INDEX_SET_ON_BOOT = 4;

    public static final String DATABASE_TABLE = "scripts";
    public static final String DATABASE_NAME = "scripter.db";
    private static final int DATABASE_VERSION = 1;

    public static final String[] KEYS = { KEY_ROWID, KEY_SCRIPT_NAME, KEY_COMMANDS, KEY_LAST_RUNTIME, KEY_SET_ON_BOOT };

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Autoincrement makes SQLite record the last issued id in sqlite_sequence, which
            // getLastID reads.
            db.execSQL("create table " + DATABASE_TABLE + "( " + KEY_ROWID + " integer primary key autoincrement, " + KEY_SCRIPT_NAME
                    + " text, " + KEY_COMMANDS + " text, " + KEY_LAST_RUNTIME + " integer, " + KEY_SET_ON_BOOT + " integer);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public ScripterDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Closes any helper left from an earlier open so only one stays live. If the file exists but
     * this process cannot write it, a shell chmod 660 is run and awaited before reopening. The
     * Boolean is unboxed, so null throws.
     */
    public ScripterDB open(Boolean writable) throws SQLiteException {
        if (mDb != null) {
            mDbHelper.close();
        }

        File db = mCtx.getDatabasePath(DATABASE_NAME);
        if (!db.canWrite() && db.exists()) {
            Log.i("SQL", "Fixing permissions on DB file");
            CMDProcessor cmd = new CMDProcessor();
            cmd.sh.runWaitFor("chmod 660 " + db);
        }

        mDbHelper = new DatabaseHelper(mCtx);
        // getReadableDatabase normally returns a writable handle too, which is why callers that
        // pass false still insert and update.
        mDb = writable ? mDbHelper.getWritableDatabase() : mDbHelper.getReadableDatabase();
        return this;
    }

    /**
     * Does nothing if open was never called.
     */
    public void close() {
        if (mDb != null) {
            mDbHelper.close();
        }
    }

    public long createScript(String scriptName, String commands, long lastRunTime, int setOnBoot) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SCRIPT_NAME, scriptName);
        initialValues.put(KEY_COMMANDS, commands);
        initialValues.put(KEY_LAST_RUNTIME, lastRunTime);
        initialValues.put(KEY_SET_ON_BOOT, setOnBoot);
        // Returns the new row id, or -1 if the insert failed.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean deleteScript(int rowId) {
        // The id is compared as a quoted string, which the integer key's affinity converts, so row
        // 5 matches '5'; returns true only if a row was removed.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "='" + rowId + "'", null) > 0;
    }

    public boolean deleteAllScripts() {
        return mDb.delete(DATABASE_TABLE, null, null) > 0;
    }

    public Cursor fetchAllScripts() {
        return mDb.query(DATABASE_TABLE, KEYS, null, null, null, null, null);
    }

    public int getLastID() {
        int auto_increment_id = -1;
        // Reads the first row of sqlite_sequence. The scripts table is the only autoincrement
        // table here, so this is the highest id issued, or -1 if none has been issued.
        Cursor cursor = mDb.rawQuery("SELECT seq FROM sqlite_sequence", null);
        if (cursor != null && cursor.moveToFirst()) {
            auto_increment_id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return auto_increment_id;
    }

    public Cursor fetchScript(int rowId) throws SQLException {
        if (!mDb.isOpen()) {
            // Reopens the database writable if the handle has been closed.
            open(true);
        }
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, KEYS, KEY_ROWID + "='" + rowId + "'", null, null, null, null, null);
        if (mCursor != null) {
            // The cursor sits on the row if it is found; for an unknown id it is empty.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updateField(int rowId, String key, Object value) {
        ContentValues args = new ContentValues();
        // Only String, Integer and Long values are stored; any other type, or null, returns false
        // without touching the table.
        if (value instanceof String) {
            args.put(key, (String)value);
        } else if (value instanceof Integer) {
            args.put(key, (Integer)value);
        } else if (value instanceof Long) {
            args.put(key, (Long)value);
        } else {
            return false;
        }
        // True when at least one row changed, so false also means that no row has that id.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean updateScript(int rowId, String scriptName, String commands, long lastRunTime, int setOnBoot) {
        ContentValues args = new ContentValues();
        args.put(KEY_SCRIPT_NAME, scriptName);
        args.put(KEY_COMMANDS, commands);
        args.put(KEY_LAST_RUNTIME, lastRunTime);
        args.put(KEY_SET_ON_BOOT, setOnBoot);
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
}

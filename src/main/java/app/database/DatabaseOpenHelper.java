/*
 * Opens the database named and versioned by a DatabaseDefinition and hands all schema work to its
 * registered Dao objects.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private final DatabaseDefinition definition;

    public DatabaseOpenHelper(@NonNull Context context, @NonNull DatabaseDefinition definition) {
        super(context, definition.getName(), null, definition.getVersion());
        this.definition = definition;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only tables registered before the file is first opened get created, and HashMap order
        // decides which table is created first.
        for (Dao dao : definition.tables.values()) {
            dao.onCreateTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Dao dao : definition.tables.values()) {
            dao.onUpgradeTable(db, oldVersion, newVersion);
        }
    }
}

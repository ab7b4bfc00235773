/*
 * Describes one database: its name, version, open helper and the Dao objects registered under
 * their table names.
 */
package app.database;

import java.util.HashMap;
import java.util.Map;

public abstract class DatabaseDefinition {

    protected final Map<String, Dao> tables;
    protected final DatabaseOpenHelper openHelper;

    public DatabaseDefinition() {
        tables = new HashMap<>();
        // createOpenHelper runs inside this constructor, before subclass field initializers, so it
        // must not rely on subclass fields.
        openHelper = createOpenHelper();
    }

    public void registerTable(Dao dao) {
        tables.put(dao.getTableName(), dao);
    }

    protected abstract DatabaseOpenHelper createOpenHelper();

    public abstract int getVersion();

    public abstract String getName();

    public DatabaseOpenHelper getOpenHelper() {
        return openHelper;
    }

    public <T extends Dao> T getTable(String tableName) {
        return (T) tables.get(tableName);
    }
}

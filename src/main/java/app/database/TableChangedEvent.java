/*
 * Event posted on EventBus after a Dao write, naming the changed table.
 */
package app.database;

import androidx.annotation.NonNull;

public final class TableChangedEvent {
    public final String tableName;

    public TableChangedEvent(@NonNull String tableName) {
        this.tableName = tableName;
    }
}

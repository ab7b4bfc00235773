/*
 * Rows carry a long id; Dao treats values above zero as saved rowids.
 */
package app.database;

public interface Entity {
    long getId();

    <T extends Entity> T setId(long id);
}

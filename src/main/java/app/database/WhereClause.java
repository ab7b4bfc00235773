/*
 * Filter text and its bound arguments; args is null for rowid matches.
 */
package app.database;

public class WhereClause {
    public String selection;
    public String[] args;
}

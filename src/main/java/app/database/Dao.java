/*
 * Gives each table a generic SQLite data layer: subclasses supply the schema, database handles and
 * the mapping between entities and rows, and the base class builds queries, inserts, updates and
 * deletes from that mapping. Every lookup goes through buildWhereClause, which matches saved
 * objects by rowid and others by their non-empty values. Successful writes can post a
 * TableChangedEvent on the default EventBus so listeners can reload.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class Dao<T extends Entity> {

    protected abstract void onCreateTable(SQLiteDatabase db);

    protected abstract void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract String getTableName();

    public abstract SQLiteDatabase getWritableDatabase();

    public abstract SQLiteDatabase getReadableDatabase();

    public String getSelectAllQuery() {
        return "SELECT * FROM " + getTableName();
    }

    public static void postTableChange(String tableName) {
        EventBus.getDefault().post(new TableChangedEvent(tableName));
    }

    public abstract T fromCursor(Cursor cursor);

    /**
     * Drops nulls, empty strings and Integer or Long zeros so they do not become filter terms;
     * other types, such as a Double 0 or Boolean false, are kept.
     */
    private void removeEmptyValues(ContentValues values) {
        // Keys are copied first so that removing entries does not disturb iteration over the key
        // set.
        List<String> keys = new ArrayList<>();
        keys.addAll(values.keySet());
        for (String key : keys) {
            Object value = values.get(key);
            if (value == null) {
                values.remove(key);
            } else if (value instanceof String && TextUtils.isEmpty((String) value)) {
                values.remove(key);
            } else if (value instanceof Integer && ((Integer) value) == 0) {
                values.remove(key);
            } else if (value instanceof Long && ((Long) value) == 0L) {
                values.remove(key);
            }
        }
    }

    // Matches by rowid when the id is known, otherwise by every non-empty column value
    protected WhereClause buildWhereClause(T obj) {
        WhereClause clause = new WhereClause();
        // Example: id 5 gives the selection rowid=5 with null args; ids of zero or below fall back
        // to value matching.
        if (obj.getId() > 0) {
            clause.selection = "rowid" + "=" + obj.getId();
            clause.args = null;
        } else {
            ContentValues values = toContentValues(obj);
            removeEmptyValues(values);
            StringBuilder whereSB = new StringBuilder();
            List<String> argsList = new ArrayList<>();
            int num = 1;
            int len = values.size();
            for (String key : values.keySet()) {
                Object value = values.get(key);
                whereSB.append(key);
                whereSB.append('=');
                // Numbers are written straight into the SQL text, everything else becomes a ?
                // placeholder bound from args. Example: name "a", count 3, note "" yields name=?
                // AND count=3 (order follows the key set) with args ["a"].
                if (value instanceof Number) {
                    whereSB.append(value.toString());
                } else {
                    whereSB.append('?');
                    argsList.add(value.toString());
                }
                // The separator follows every term but the last, counted against the size left
                // after empty values were removed.
                if (num < len) {
                    whereSB.append(" AND ");
                }
                ++num;
            }
            // If every value was empty the selection is the empty string and args is empty.
            clause.selection = whereSB.toString();
            clause.args = argsList.toArray(new String[argsList.size()]);
        }
        return clause;
    }

    public abstract ContentValues toContentValues(T obj);

    public List<T> query(T obj) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (obj == null) {
                cursor = db.rawQuery(getSelectAllQuery(), null);
            } else {
                WhereClause where = buildWhereClause(obj);
                cursor = db.rawQuery(getSelectAllQuery() + " WHERE " + where.selection, where.args);
            }
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    public List<T> queryAll() {
        return query(null);
    }

    public long insert(T obj) {
        return insert(obj, true);
    }

    public long insert(T obj, boolean notifyChanged) {
        long id;
        try {
            WhereClause where = buildWhereClause(obj);
            // An existing row matching the clause makes insert return 0 without writing; an
            // all-empty object skips this check and goes straight to the insert.
            if (!TextUtils.isEmpty(where.selection)) {
                Cursor cursor = getReadableDatabase().rawQuery(getSelectAllQuery() + " WHERE " + where.selection, where.args);
                try {
                    if (cursor.moveToFirst()) {
                        return 0;
                    }
                } finally {
                    cursor.close();
                }
            }
            ContentValues values = toContentValues(obj);
            id = getWritableDatabase().insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            return 0;
        }
        // The framework returns -1 on failure; only a positive id is copied onto the object and
        // announced.
        if (id <= 0) {
            return id;
        }
        obj.setId(id);
        if (!notifyChanged) {
            return id;
        }
        postTableChange(getTableName());
        return id;
    }

    public boolean update(T obj) {
        return update(obj, true);
    }

    public boolean update(T obj, boolean notifyChanged) {
        List<T> list = new ArrayList<>();
        list.add(obj);
        return updateAll(list, notifyChanged);
    }

    /**
     * All items share one transaction, so an exception rolls back every earlier update and returns
     * false.
     */
    public boolean updateAll(List<T> list, boolean notifyChanged) {
        boolean flag = false;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (T obj : list) {
                ContentValues contentValues = toContentValues(obj);
                WhereClause where = buildWhereClause(obj);
                int i = db.updateWithOnConflict(getTableName(), contentValues, where.selection, where.args, SQLiteDatabase.CONFLICT_REPLACE);
                // flag is overwritten per item, so the result reflects only the last element and
                // an empty list returns false.
                flag = (i > 0);
                // An event is posted once per updated item, before the transaction is committed.
                if (flag && notifyChanged) {
                    postTableChange(getTableName());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return flag;
    }

    public int delete(T obj) {
        return delete(obj, true);
    }

    public int delete(T obj, boolean notifyChanged) {
        List<T> list = new ArrayList<>();
        list.add(obj);
        return deleteAll(list, notifyChanged);
    }

    public int deleteAll(Collection<T> list, boolean notifyChanged) {
        int num = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            for (T obj : list) {
                WhereClause where = buildWhereClause(obj);
                // An empty selection would match every row, so such objects are skipped.
                if (TextUtils.isEmpty(where.selection)) {
                    continue;
                }
                num += db.delete(getTableName(), where.selection, where.args);
            }
            db.setTransactionSuccessful();
            if (num > 0) {
                if (!notifyChanged) {
                    // Returning here still runs the finally block, which commits because the
                    // transaction was already marked successful.
                    return num;
                }
                postTableChange(getTableName());
            }
        } catch (Exception e) {
            // Any exception rolls back the whole batch and reports zero deletions.
            num = 0;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return num;
    }
}

/*
 * Maps Download objects to rows of the "downloads" SQLite table for the Dao base class. Reads and
 * writes both go through the database helper held by the Downloader singleton. The where clause
 * identifies a row by its URL, toContentValues writes one column per stored field, and fromCursor
 * hands a row back to the Download constructor.
 */
package com.jrummyapps.android.downloader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.Dao;
import app.database.WhereClause;

public class DownloadTable extends Dao<Download> {

  @Override
  public String getTableName() {
    return "downloads";
  }

  @Override
  public SQLiteDatabase getReadableDatabase() {
    return Downloader.INSTANCE.getDatabaseHelper().getReadableDatabase();
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    return Downloader.INSTANCE.getDatabaseHelper().getWritableDatabase();
  }

  @Override
  protected void onCreateTable(SQLiteDatabase db) {

    // Builds a CREATE TABLE with twenty columns and no declared types or keys; SQLite accepts
    // typeless columns. Because nothing is unique, the URL-based where clause is what identifies a
    // row, and several rows with one URL would all match it.
    final String query = String.format("CREATE TABLE %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)",
        getTableName(),
        "ID",
        "URL",
        "FILENAME",
        "NAME",
        "DESTINATION_TEMP",
        "DESTINATION_FILE",
        "MD5SUM",
        "REDOWNLOAD",
        "RESUME_ON_BOOT",
        "CONNECTION_TIMEOUT",
        "READ_TIMEOUT",
        "MAX_RETRIES",
        "BUFFER_SIZE",
        "CONTENT_LENGTH",
        "START_TIME",
        "END_TIME",
        "CANCELLED",
        "ERROR_CODE",
        "STATUS",
        "NOTIFICATION_VISIBILITY"
    );

    db.execSQL(query);
  }

  /**
   * Leaves the existing table unchanged on any version change.
   */
  @Override
  protected void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  protected WhereClause buildWhereClause(Download item) {
    // rows are matched by their URL
    WhereClause where = new WhereClause();
    where.selection = "URL=?";
    where.args = new String[]{item.url.toString()};
    return where;
  }

  @Override
  public ContentValues toContentValues(Download item) {
    // Booleans are stored as 1 or 0, and files as absolute paths, so url, tempFile and destination
    // must be non-null. The column names must match those created in onCreateTable.
    ContentValues cv = new ContentValues();
    cv.put("ID", item.id);
    cv.put("NAME", item.name);
    cv.put("URL", item.url.toString());
    cv.put("FILENAME", item.fileName);
    cv.put("NAME", item.name);
    cv.put("DESTINATION_TEMP", item.tempFile.getAbsolutePath());
    cv.put("DESTINATION_FILE", item.destination.getAbsolutePath());
    cv.put("MD5SUM", item.md5);
    cv.put("REDOWNLOAD", item.overwrite ? 1 : 0);
    cv.put("CONNECTION_TIMEOUT", item.connectTimeout);
    cv.put("READ_TIMEOUT", item.readTimeout);
    cv.put("MAX_RETRIES", item.maxRetries);
    cv.put("BUFFER_SIZE", item.bufferSize);
    cv.put("CONTENT_LENGTH", item.totalBytes);
    cv.put("START_TIME", item.startTime);
    cv.put("END_TIME", item.endTime);
    cv.put("CANCELLED", item.cancelled ? 1 : 0);
    cv.put("RESUME_ON_BOOT", item.resumeOnBoot ? 1 : 0);
    cv.put("ERROR_CODE", item.error);
    cv.put("STATUS", item.status);
    cv.put("NOTIFICATION_VISIBILITY", item.notificationVisibility);
    return cv;
  }

  @Override
  public Download fromCursor(Cursor c) {
    // Column reading happens in the Download(Cursor) constructor, which must use the same column
    // names written by toContentValues.
    return new Download(c);
  }

}

/*
 * Defines the downloader's database. Creating the shared INSTANCE registers a DownloadTable. The
 * open helper is built on the application context that AppContext returns, for "downloads.db" at
 * version 1.
 */
package com.jrummyapps.android.downloader;

import app.core2.AppContext;
import app.database.DatabaseDefinition;
import app.database.DatabaseOpenHelper;

/**
 * The downloader's database, "downloads.db", with its one table, downloads.
 */
final class Databases extends DatabaseDefinition {

  static final Databases INSTANCE = new Databases();

  private Databases() {
    registerTable(new DownloadTable());
  }

  @Override
  protected DatabaseOpenHelper createOpenHelper() {
    return new DatabaseOpenHelper(AppContext.getApplication(), this);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getName() {
    return "downloads.db";
  }

}

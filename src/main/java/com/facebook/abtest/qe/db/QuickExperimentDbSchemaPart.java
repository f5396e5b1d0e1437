/*
 * Creates the experiments table when the database is first built at this part's version, and
 * empties it when all data is cleared.
 */
package com.facebook.abtest.qe.db;

import android.database.sqlite.SQLiteDatabase;

import com.facebook.abtest.qe.db.QuickExperimentContract.ExperimentsTable;
import com.facebook.database.sqlite.SharedSQLiteSchemaPart;

import javax.inject.Inject;

/**
 * The experiments table: one row per experiment and data source.
 */
public class QuickExperimentDbSchemaPart extends SharedSQLiteSchemaPart {
  private static final int VERSION = 1;

  @Inject
  public QuickExperimentDbSchemaPart() {
    super(VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The columns match what QuickExperimentDeserializer reads. Name, data source, group, flag and
    // TTL may not be null; hash, locale, custom data and meta info may. The composite key gives
    // each experiment at most one FROM_USER and one FROM_SERVER row, which the replace in
    // ExperimentsProviderTable relies on.
    db.execSQL("CREATE TABLE " + ExperimentsTable.TABLE_NAME + " (" +
        ExperimentsTable.NAME + " TEXT NOT NULL, " +
        ExperimentsTable.DATA_SOURCE + " TEXT NOT NULL, " +
        ExperimentsTable.HASH + " TEXT, " +
        ExperimentsTable.GROUP_NAME + " TEXT NOT NULL, " +
        ExperimentsTable.IS_IN_EXPERIMENT + " INTEGER NOT NULL, " +
        ExperimentsTable.LOCALE + " TEXT, " +
        ExperimentsTable.EXPOSURE_TTL_MS + " INTEGER NOT NULL, " +
        ExperimentsTable.CUSTOM_DATA + " TEXT, " +
        ExperimentsTable.META_INFO + " TEXT, " +
        "PRIMARY KEY (" + ExperimentsTable.NAME + ", " + ExperimentsTable.DATA_SOURCE + "))");
  }

  @Override
  public void clearAllData(SQLiteDatabase db) {
    // Deletes every row but keeps the table.
    db.delete(ExperimentsTable.TABLE_NAME, null, null);
  }
}

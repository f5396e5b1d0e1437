/*
 * Sets up the SQLite database "analytics_db" through UserCheckedDatabaseSupplier, with one schema
 * part that creates and clears the properties table.
 */
package com.facebook.analytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.database.sqlite.DbUserChecker;
import com.facebook.database.sqlite.SharedSQLiteSchemaPart;
import com.facebook.database.sqlite.UserCheckedDatabaseSupplier;
import com.google.common.collect.ImmutableList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The analytics database: a table of properties, read and written through
 * {@link AnalyticsPropertyUtil}.
 */
@Singleton
public class AnalyticsDatabaseSupplier extends UserCheckedDatabaseSupplier {
  /**
   * Package-visible so that AnalyticsPropertyUtil points at the same table name.
   */
  static final String PROPERTIES_TABLE = "properties";

  @Inject
  public AnalyticsDatabaseSupplier(
      Context context,
      AndroidThreadUtil androidThreadUtil,
      DatabaseProcessRegistry databaseProcessRegistry,
      DbUserChecker dbUserChecker) {
    super(
        context,
        androidThreadUtil,
        databaseProcessRegistry,
        ImmutableList.of(new PropertiesSchemaPart()),
        "analytics_db",
        ImmutableList.<String>of(),
        dbUserChecker);
  }

  /**
   * Creates and wipes the properties table for the database above.
   */
  private static class PropertiesSchemaPart extends SharedSQLiteSchemaPart {
    PropertiesSchemaPart() {
      super(1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // key is the primary key, so each property has at most one row.
      db.execSQL("CREATE TABLE " + PROPERTIES_TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void clearAllData(SQLiteDatabase db) {
      // A null where clause and null args delete every row but keep the table.
      db.delete(PROPERTIES_TABLE, null, null);
    }
  }
}

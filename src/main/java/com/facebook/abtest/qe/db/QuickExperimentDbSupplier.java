/*
 * Supplies the SQLite database quick_experiments_db, built from the single
 * QuickExperimentDbSchemaPart and handed to UserCheckedDatabaseSupplier together with the context,
 * thread util, process registry and user checker.
 */
package com.facebook.abtest.qe.db;

import android.content.Context;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.database.sqlite.DbUserChecker;
import com.facebook.database.sqlite.UserCheckedDatabaseSupplier;
import com.google.common.collect.ImmutableList;

import javax.inject.Inject;

/**
 * The quick experiment database, opened in the default process; the others read it through
 * QuickExperimentContentProvider.
 */
public class QuickExperimentDbSupplier extends UserCheckedDatabaseSupplier {
  /**
   * The file name of the database; changing it points the app at a different file.
   */
  private static final String DB_NAME = "quick_experiments_db";

  @Inject
  public QuickExperimentDbSupplier(
      Context context,
      AndroidThreadUtil androidThreadUtil,
      DatabaseProcessRegistry databaseProcessRegistry,
      QuickExperimentDbSchemaPart schemaPart,
      DbUserChecker dbUserChecker) {
    super(
        context,
        androidThreadUtil,
        databaseProcessRegistry,
        ImmutableList.of(schemaPart),
        DB_NAME,
        ImmutableList.<String>of(),
        dbUserChecker);
  }
}

package com.facebook.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.util.TriState;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.inject.FbInjector;
import com.google.common.collect.ImmutableList;

import javax.inject.Provider;

/**
 * Database supplier that checks the stored user id against the current user
 * when the user check gatekeeper is enabled.
 */
public abstract class UserCheckedDatabaseSupplier extends AbstractDatabaseSupplier {
  private DbUserChecker mDbUserChecker;
  private final ImmutableList<? extends SharedSQLiteSchemaPart> mSchemaParts;
  /**
   * Queried on every get() rather than once at construction.
   */
  private final Provider<TriState> mIsDbUserCheckEnabledProvider;

  protected UserCheckedDatabaseSupplier(
      Context context,
      AndroidThreadUtil androidThreadUtil,
      DatabaseProcessRegistry databaseProcessRegistry,
      ImmutableList<? extends SharedSQLiteSchemaPart> schemaParts,
      String dbName,
      ImmutableList<String> oldDatabasesToDelete,
      DbUserChecker dbUserChecker) {
    super(
        context,
        androidThreadUtil,
        databaseProcessRegistry,
        schemaParts,
        dbName,
        oldDatabasesToDelete);

    mDbUserChecker = dbUserChecker;
    mSchemaParts = schemaParts;
    FbInjector injector = FbInjector.get(context);
    mIsDbUserCheckEnabledProvider = injector.getProvider(
        TriState.class,
        IsDbUserCheckEnabled.class);
  }

  /**
   * @return the database object for this database; when the user check is
   * enabled, the current user is checked with the stored user id.
   */
  @Override
  public synchronized SQLiteDatabase get() {
     final SQLiteDatabase db = super.get();
     // Only YES enables the check, and any other value returns the database as is.
     if (TriState.YES.equals(mIsDbUserCheckEnabledProvider.get())) {
        ensureUId(db);
     }
     return db;
  }

  /**
   * @return the database object for this database without any account
   * switch checks.
   */
  protected synchronized SQLiteDatabase userUncheckedGet() {
    return super.get();
  }

  /**
   * Ensures that the current userId is stored in this db.
   * If it is not, clear its contents,
   * set the current user id and proceed.
   */
  private synchronized void ensureUId(final SQLiteDatabase db) {
    // A false result leads to a wipe and exactly one retry. If the retry also fails, get() throws
    // instead of returning the database.
    if (!mDbUserChecker.storeUserId(db)) {
      clearAllData();
      // check if the user id has been successfully stored
      if (!mDbUserChecker.storeUserId(db)) {
        throw new IllegalStateException("Cannot store uid");
      }
    }
  }

  /**
   * Clears all data from the schema parts of this database
   * and the stored user id.
   */
  @Override
  public void clearAllData() {
    // Uses the unchecked get so clearing never re-enters ensureUId, which itself calls
    // clearAllData. When called from ensureUId the supplier lock is already held, and Java
    // monitors are reentrant.
    final SQLiteDatabase db = userUncheckedGet();
    for (final SharedSQLiteSchemaPart part : mSchemaParts) {
      part.clearAllData(db);
    }
    // The stored id is removed along with the data, so the retry in ensureUId works against an
    // emptied database.
    mDbUserChecker.clearUserId(db);
  }
}

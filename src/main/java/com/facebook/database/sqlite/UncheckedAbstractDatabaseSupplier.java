package com.facebook.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.debug.log.BLog;
import com.google.common.collect.ImmutableList;

import javax.annotation.concurrent.ThreadSafe;

/**
 * This is a deprecated supplier that will silently return a SQLiteDatabase
 * object without any check that its contents belongs to the current signed in
 * user.
 */
@Deprecated /** use {@link UserCheckedDatabaseSupplier} instead. */
@ThreadSafe
public class UncheckedAbstractDatabaseSupplier extends AbstractDatabaseSupplier {
   private static final Class<?> TAG = UncheckedAbstractDatabaseSupplier.class;

   private String mDbName;
   private AndroidThreadUtil mAndroidThreadUtil;
   /**
    * Guarded by the lock on get(). Once it is set, the UI-thread warning is not logged again by
    * this supplier.
    */
   private boolean mIsUiAccessReported;

  protected UncheckedAbstractDatabaseSupplier(
      Context context,
      AndroidThreadUtil androidThreadUtil,
      DatabaseProcessRegistry databaseProcessRegistry,
      ImmutableList<? extends SharedSQLiteSchemaPart> schemaParts,
      String dbName,
      ImmutableList<String> oldDatabasesToDelete) {
    super(
        context,
        androidThreadUtil,
        databaseProcessRegistry,
        schemaParts,
        dbName,
        oldDatabasesToDelete);
    mDbName = dbName;
    mAndroidThreadUtil = androidThreadUtil;
    mIsUiAccessReported = false;
  }

  @Override
  public synchronized SQLiteDatabase get() {
    // The flag is tested first, so the thread lookup is skipped after the first warning.
    if (!mIsUiAccessReported && mAndroidThreadUtil.isUiThread()) {
      // Log only once.
      BLog.w(TAG, mDbName + " is accessed from a UI thread");
      mIsUiAccessReported = true;
    }
    // No stored-user check is made here, unlike UserCheckedDatabaseSupplier.get().
    return uncheckedGet();
  }
}

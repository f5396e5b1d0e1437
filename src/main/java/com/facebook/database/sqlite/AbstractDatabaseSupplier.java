/*
 * Wraps an SQLiteOpenHelper whose version is the sum of the schema parts' versions. Both get and
 * uncheckedGet hold the supplier's lock while they check the process, run the one-time deletion of
 * old databases and ask the helper for its writable database. On a new file the helper lets each
 * part create its tables. On any version change, up or down, it drops every table but SQLite's own
 * and android_metadata and creates them all again, so stored rows do not survive a schema change.
 */
package com.facebook.database.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Supplies one SQLite database whose tables are those of its schema parts. The database is opened
 * on first use, only in the process that owns it (see DatabaseProcessRegistry), after the old
 * databases that it replaces are deleted.
 */
@ThreadSafe
public abstract class AbstractDatabaseSupplier implements Supplier<SQLiteDatabase> {
  private final Context mContext;
  private final DatabaseProcessRegistry mDatabaseProcessRegistry;
  private final ImmutableList<? extends SharedSQLiteSchemaPart> mSchemaParts;
  private final SQLiteOpenHelper mOpenHelper;
  /**
   * Not final: it is nulled after the first pass, so the old files are deleted once per supplier.
   */
  private ImmutableList<String> mOldDatabasesToDelete;

  protected AbstractDatabaseSupplier(
      Context context,
      AndroidThreadUtil androidThreadUtil,
      DatabaseProcessRegistry databaseProcessRegistry,
      ImmutableList<? extends SharedSQLiteSchemaPart> schemaParts,
      String dbName,
      ImmutableList<String> oldDatabasesToDelete) {
    mContext = context;
    mDatabaseProcessRegistry = databaseProcessRegistry;
    mSchemaParts = schemaParts;
    mOldDatabasesToDelete = oldDatabasesToDelete;
    // Example: parts of versions 2 and 3 give 5; no parts give 0, which is raised to 1 because
    // SQLiteOpenHelper rejects versions below 1.
    int version = 0;
    for (SharedSQLiteSchemaPart part : schemaParts) {
      version += part.getVersion();
    }
    mOpenHelper = new OpenHelper(context, dbName, Math.max(1, version));
  }

  @Override
  public synchronized SQLiteDatabase get() {
    return uncheckedGet();
  }

  /**
   * @return the database, opened in the process that owns it; throws in any other process.
   */
  protected synchronized SQLiteDatabase uncheckedGet() {
    // Runs before the deletion and the open, so in a process that doesn't own the database no file
    // is deleted or opened.
    mDatabaseProcessRegistry.checkDatabaseAccess(getClass());
    if (mOldDatabasesToDelete != null) {
      for (String oldDatabase : mOldDatabasesToDelete) {
        mContext.deleteDatabase(oldDatabase);
      }
      mOldDatabasesToDelete = null;
    }
    return mOpenHelper.getWritableDatabase();
  }

  /**
   * Clears all data from the schema parts of this database.
   */
  public void clearAllData() {
    // Holds the lock only for the open; the parts clear their tables outside it.
    SQLiteDatabase db = uncheckedGet();
    for (SharedSQLiteSchemaPart part : mSchemaParts) {
      part.clearAllData(db);
    }
  }

  private class OpenHelper extends SQLiteOpenHelper {
    OpenHelper(Context context, String dbName, int version) {
      super(context, dbName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      for (SharedSQLiteSchemaPart part : mSchemaParts) {
        part.onCreate(db);
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      recreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      recreate(db);
    }

    private void recreate(SQLiteDatabase db) {
      List<String> tables = Lists.newArrayList();
      Cursor cursor = db.rawQuery(
          "SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name != ?",
          new String[] {"table", "sqlite_%", "android_metadata"});
      try {
        while (cursor.moveToNext()) {
          tables.add(cursor.getString(0));
        }
      } finally {
        cursor.close();
      }
      // Every name is read and the cursor closed before the first DROP, so the schema is not
      // changed while sqlite_master is being read.
      for (String table : tables) {
        // Doubling embedded quotes keeps any table name a single quoted identifier.
        db.execSQL("DROP TABLE \"" + table.replace("\"", "\"\"") + "\"");
      }
      onCreate(db);
    }
  }
}

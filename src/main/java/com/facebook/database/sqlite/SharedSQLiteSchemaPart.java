package com.facebook.database.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables that one part of the app keeps in a database it may share with other parts. The
 * database's version is the sum of its parts' versions: when it changes, every table is dropped
 * and each part creates its tables anew.
 */
public abstract class SharedSQLiteSchemaPart {
  private final int mVersion;

  protected SharedSQLiteSchemaPart(int version) {
    mVersion = version;
  }

  public int getVersion() {
    return mVersion;
  }

  /**
   * Creates this part's tables in a new or emptied database.
   */
  public abstract void onCreate(SQLiteDatabase db);

  /**
   * Deletes the rows of this part's tables.
   */
  public abstract void clearAllData(SQLiteDatabase db);
}

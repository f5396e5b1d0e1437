package com.facebook.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.auth.annotations.LoggedInUserId;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Keeps in a database the id of the user whose data it holds, in a table of its own.
 */
@Singleton
public class DbUserChecker {
  private static final String TABLE = "db_user_id";
  private static final String USER_ID = "user_id";

  private final Provider<String> mLoggedInUserIdProvider;

  @Inject
  public DbUserChecker(@LoggedInUserId Provider<String> loggedInUserIdProvider) {
    mLoggedInUserIdProvider = loggedInUserIdProvider;
  }

  /**
   * Stores the logged-in user's id unless an id is stored already.
   *
   * @return whether the stored id is the logged-in user's; false while no user is logged in
   */
  public boolean storeUserId(SQLiteDatabase db) {
    String userId = mLoggedInUserIdProvider.get();
    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + USER_ID + " TEXT)");
    String storedUserId = null;
    Cursor cursor = db.query(TABLE, new String[] {USER_ID}, null, null, null, null, null);
    try {
      if (cursor.moveToNext()) {
        storedUserId = cursor.getString(0);
      }
    } finally {
      cursor.close();
    }
    if (storedUserId == null && userId != null) {
      ContentValues values = new ContentValues();
      values.put(USER_ID, userId);
      db.insertOrThrow(TABLE, null, values);
      storedUserId = userId;
    }
    return userId != null && userId.equals(storedUserId);
  }

  /**
   * Removes the stored user id.
   */
  public void clearUserId(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE);
  }
}

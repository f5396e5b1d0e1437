/*
 * Keeps the favorites table in a SQLite database opened through DatabaseHelper, set up in
 * onInitialize, and maps each query, insert, update and delete onto that single table. Every URI
 * goes through isRowUri, which accepts only the table path or the table path plus one segment; for
 * a row path, where and whereArgs add an _id=? clause bound to that segment. Writes that change
 * something call notifyIfAsked, which notifies observers only when the URI's notify parameter
 * parses as true, and each query registers its URI on the cursor so those notices reach it.
 */
package com.facebook.dash.launchables.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.facebook.content.SecureContentProvider;

import java.util.List;

/**
 * Serves the favorites table of the launchables database (see FavoritesContract): content://
 * authority/favorites for the table and favorites/ID for one row.
 */
public class LaunchablesContentProvider extends SecureContentProvider {
  private static final String DATABASE_NAME = "launchables.db";
  private static final int DATABASE_VERSION = 1;

  /**
   * Set in onInitialize; the do methods assume it has already run.
   */
  private SQLiteOpenHelper mOpenHelper;

  @Override
  protected synchronized void onInitialize() {
    mOpenHelper = new DatabaseHelper(getContext());
  }

  @Override
  protected Cursor doQuery(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // The first open creates the table through DatabaseHelper.onCreate; groupBy and having are
    // always null.
    Cursor cursor = mOpenHelper.getReadableDatabase().query(FavoritesContract.TABLE_NAME,
        projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    // Lets the cursor's observers hear the notifyChange calls that later writes make for this URI.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  protected Uri doInsert(Uri uri, ContentValues values) {
    // Row URIs are refused before anything is written, with IllegalArgumentException.
    checkTableUri(uri);
    long rowId = mOpenHelper.getWritableDatabase()
        .insert(FavoritesContract.TABLE_NAME, null, values);
    // SQLiteDatabase.insert returns -1 on failure; then null is returned and no one is notified.
    if (rowId < 0) {
      return null;
    }
    notifyIfAsked(uri);
    return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rowId);
  }

  @Override
  protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
    int count = mOpenHelper.getWritableDatabase().delete(FavoritesContract.TABLE_NAME,
        where(uri, selection), whereArgs(uri, selectionArgs));
    // A delete that matches no rows sends no notice.
    if (count > 0) {
      notifyIfAsked(uri);
    }
    return count;
  }

  @Override
  protected int doUpdate(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    int count = mOpenHelper.getWritableDatabase().update(FavoritesContract.TABLE_NAME, values,
        where(uri, selection), whereArgs(uri, selectionArgs));
    if (count > 0) {
      notifyIfAsked(uri);
    }
    return count;
  }

  @Override
  protected String doGetType(Uri uri) {
    // isRowUri throws for unknown paths, so getType throws for them too.
    return isRowUri(uri) ?
        "vnd.android.cursor.item/" + FavoritesContract.TABLE_NAME :
        "vnd.android.cursor.dir/" + FavoritesContract.TABLE_NAME;
  }

  private static boolean isRowUri(Uri uri) {
    List<String> segments = uri.getPathSegments();
    // For example favorites is the table, favorites/7 is row 7, and favorites/7/x or any other
    // first segment throws.
    if (segments.isEmpty() || !FavoritesContract.TABLE_NAME.equals(segments.get(0))
        || segments.size() > 2) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return segments.size() == 2;
  }

  private static void checkTableUri(Uri uri) {
    if (isRowUri(uri)) {
      throw new IllegalArgumentException("Insert into a row URI " + uri);
    }
  }

  /**
   * A row URI narrows the selection to its row's id, which is passed as an argument.
   */
  private static String where(Uri uri, String selection) {
    // concatenateWhere joins both parts with AND inside parentheses, so container=? becomes
    // (container=?) AND (_id=?); a null or empty selection leaves just _id=?.
    return isRowUri(uri) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
  }

  private static String[] whereArgs(Uri uri, String[] selectionArgs) {
    // The id is appended after the caller's arguments so the values line up with the ? marks in
    // the order where builds them.
    return isRowUri(uri) ?
        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()}) :
        selectionArgs;
  }

  private void notifyIfAsked(Uri uri) {
    // parseBoolean is true only for the text true in any case; a missing parameter gives null and
    // so false, meaning a URI without notify never notifies.
    if (Boolean.parseBoolean(uri.getQueryParameter(FavoritesContract.PARAMETER_NOTIFY))) {
      // The exact URI is notified, row path included, so observers of the table URI hear row
      // writes through descendant matching.
      getContext().getContentResolver().notifyChange(uri, null);
    }
  }

  private static class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // _id INTEGER PRIMARY KEY makes it the rowid, so an insert without an id gets one assigned;
      // rows inserted without appWidgetId get -1.
      db.execSQL("CREATE TABLE " + FavoritesContract.TABLE_NAME + " (" +
          "_id INTEGER PRIMARY KEY," +
          "title TEXT," +
          "intent TEXT," +
          "container INTEGER," +
          "screen INTEGER," +
          "cellX INTEGER," +
          "cellY INTEGER," +
          "spanX INTEGER," +
          "spanY INTEGER," +
          "itemType INTEGER," +
          "appWidgetId INTEGER NOT NULL DEFAULT -1," +
          "iconType INTEGER," +
          "iconPackage TEXT," +
          "iconResource TEXT," +
          "icon BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }
}

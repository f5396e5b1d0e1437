package com.facebook.database.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The rows behind the URIs that a content provider's TableMatcher maps to this table.
 */
public interface ContentProviderTable {
  Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder, String limit);

  Uri doInsert(Uri uri, ContentValues values);

  int doDelete(Uri uri, String selection, String[] selectionArgs);
}

/*
 * Each of the three table operations throws UnsupportedOperationException by default. A subclass
 * overrides only the operations its URIs serve, and a call to any other fails at once with that
 * unchecked exception.
 */
package com.facebook.database.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A ContentProviderTable that supports no operation until a subclass overrides it.
 */
public abstract class AbstractContentProviderTable implements ContentProviderTable {
  @Override
  public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder, String limit) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Uri doInsert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int doDelete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
}

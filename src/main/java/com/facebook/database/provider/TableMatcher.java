/*
 * Registers each table under a URI pattern and later resolves a URI back to its table. The
 * UriMatcher code of each pattern is the table's index in the list, so the two must stay in step.
 */
package com.facebook.database.provider;

import android.content.UriMatcher;
import android.net.Uri;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Maps content URIs to the tables that serve them, by the patterns of UriMatcher.
 */
public class TableMatcher {
  private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  private final List<ContentProviderTable> mTables = Lists.newArrayList();

  public void addURI(String authority, String path, ContentProviderTable table) {
    // The code is the index the table is about to get: the first table added gets 0, the second 1,
    // and none can equal NO_MATCH, which is -1.
    mUriMatcher.addURI(authority, path, mTables.size());
    mTables.add(table);
  }

  public ContentProviderTable matchOrThrow(Uri uri) {
    int match = mUriMatcher.match(uri);
    if (match == UriMatcher.NO_MATCH) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return mTables.get(match);
  }
}

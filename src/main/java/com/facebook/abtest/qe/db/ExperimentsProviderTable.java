/*
 * Runs the content provider's queries, inserts and deletes against the experiments table of the
 * database from QuickExperimentDbSupplier. Selections and arguments pass through unchanged. The
 * URI is not inspected, because the provider routes only the experiments path here.
 */
package com.facebook.abtest.qe.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.facebook.abtest.qe.db.QuickExperimentContract.ExperimentsTable;
import com.facebook.database.provider.AbstractContentProviderTable;

import javax.inject.Inject;

/**
 * Serves the experiments table of the quick experiment database. An insert replaces the row of
 * the same experiment and data source.
 */
public class ExperimentsProviderTable extends AbstractContentProviderTable {
  private final QuickExperimentDbSupplier mDbSupplier;

  @Inject
  public ExperimentsProviderTable(QuickExperimentDbSupplier dbSupplier) {
    mDbSupplier = dbSupplier;
  }

  @Override
  public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder, String limit) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables(ExperimentsTable.TABLE_NAME);
    // No grouping or having clause is used; a null limit means no limit.
    return qb.query(mDbSupplier.get(), projection, selection, selectionArgs,
        null, null, sortOrder, limit);
  }

  @Override
  public Uri doInsert(Uri uri, ContentValues values) {
    // A replace rather than a plain insert: the primary key is name plus data source, so a new row
    // for the same pair takes the old one's place. An error throws instead of returning -1.
    mDbSupplier.get().replaceOrThrow(ExperimentsTable.TABLE_NAME, null, values);
    // Callers get no URI for the new row.
    return null;
  }

  @Override
  public int doDelete(Uri uri, String selection, String[] selectionArgs) {
    // Returns the number of rows deleted; a null selection deletes them all.
    return mDbSupplier.get().delete(ExperimentsTable.TABLE_NAME, selection, selectionArgs);
  }
}

/*
 * Routes every query, insert and delete to the ExperimentsProviderTable that matches the URI. Only
 * the experiments path under the contract's authority is registered, and any other URI makes
 * matchOrThrow throw. Updates and type lookups are refused. The fields are filled from the
 * injector on first initialization, before the matcher is built.
 */
package com.facebook.abtest.qe.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.facebook.content.SecureContentProvider;
import com.facebook.database.provider.TableMatcher;
import com.facebook.inject.FbInjector;

/**
 * Serves the quick experiment database, which the default process owns, to every process of the
 * app. Its fields come from the component binding of QuickExperimentServiceModule.
 */
public class QuickExperimentContentProvider extends SecureContentProvider {
  private QuickExperimentContract mQuickExperimentContract;
  private ExperimentsProviderTable mExperimentsProviderTable;
  private TableMatcher mTableMatcher;

  /**
   * Called through injectComponent by QuickExperimentContentProviderAutoProvider.
   */
  void inject(QuickExperimentContract contract, ExperimentsProviderTable experimentsProviderTable) {
    mQuickExperimentContract = contract;
    mExperimentsProviderTable = experimentsProviderTable;
  }

  @Override
  protected synchronized void onInitialize() {
    // This must come first: the contract and the table are null until it returns, and the matcher
    // needs both.
    FbInjector.get(getContext()).injectComponent(this);
    mTableMatcher = new TableMatcher();
    mTableMatcher.addURI(mQuickExperimentContract.getAuthority(),
        QuickExperimentContract.ExperimentsTable.CONTENT_PATH,
        mExperimentsProviderTable);
  }

  @Override
  protected Cursor doQuery(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // The provider's query has no limit argument, so null is passed on, which means no limit.
    return mTableMatcher.matchOrThrow(uri)
        .doQuery(uri, projection, selection, selectionArgs, sortOrder, null);
  }

  @Override
  protected Uri doInsert(Uri uri, ContentValues values) {
    return mTableMatcher.matchOrThrow(uri).doInsert(uri, values);
  }

  @Override
  protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
    return mTableMatcher.matchOrThrow(uri).doDelete(uri, selection, selectionArgs);
  }

  @Override
  protected int doUpdate(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    // Not supported; writes go through doInsert, which replaces rows.
    throw new UnsupportedOperationException();
  }

  @Override
  protected String doGetType(Uri uri) {
    // No MIME type is given for any URI.
    throw new UnsupportedOperationException();
  }
}

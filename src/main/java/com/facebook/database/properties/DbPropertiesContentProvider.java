/*
 * Serves key/value property tables from several SQLite databases through one content provider,
 * picking the database and table from each request URI. onInitialize builds a TableMatcher that
 * sends URIs of the form properties/<supplier>/<table> under this process's authority to the inner
 * PropertiesTable. Query, insert and delete find that table through the matcher and log the
 * elapsed milliseconds; PropertiesTable decodes the URI with DbPropertiesContract, gets the
 * database supplier from the injector and runs the SQL. Update and type lookup throw
 * UnsupportedOperationException.
 */
package com.facebook.database.properties;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.facebook.common.process.ProcessName;
import com.facebook.content.SecureContentProvider;
import com.facebook.database.provider.AbstractContentProviderTable;
import com.facebook.database.provider.ContentProviderTable;
import com.facebook.database.provider.TableMatcher;
import com.facebook.debug.log.BLog;
import com.facebook.debug.tracer.Tracer;
import com.facebook.inject.FbInjector;
import com.google.common.base.Supplier;

public class DbPropertiesContentProvider extends SecureContentProvider {
  private static final Class<?> TAG = DbPropertiesContentProvider.class;

  /**
   * These three fields are assigned only in onInitialize, and the do* methods read them without
   * null checks.
   */
  private DbPropertiesContract mDbPropertiesContract;
  private PropertiesTable mPropertiesTable;
  private TableMatcher mTableMatcher;

  @Override
  protected synchronized void onInitialize() {
    Tracer tracer = Tracer.startTracer("DbPropertiesContentProvider.onInitialize");

    FbInjector injector = FbInjector.get(getContext());
    mDbPropertiesContract = injector.getInstance(DbPropertiesContract.class);

    mPropertiesTable = new PropertiesTable();

    ProcessName processName = injector.getInstance(ProcessName.class);
    mTableMatcher = new TableMatcher();
    // The authority is derived from the current process name, so each process registers its own;
    // the two wildcards match the supplier class and table name segments that getDbInfo reads.
    mTableMatcher.addURI(mDbPropertiesContract.getAuthority(processName),
        DbPropertiesContract.PROVIDER_SHORT_NAME + "/*/*",
        mPropertiesTable);

    tracer.stop();
  }

  @Override
  protected Cursor doQuery(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    Tracer tracer = Tracer.startTracer("DbPropertiesContentProvider.doQuery");
    try {
      ContentProviderTable table = mTableMatcher.matchOrThrow(uri);
      return table.doQuery(uri, projection, selection, selectionArgs, sortOrder, null);
    } finally {
      long elapsedMs = tracer.stopAndReturnElapsedMs();
      BLog.d(TAG, "DbPropertiesContentProvider.doQuery took %d ms", elapsedMs);
    }
  }

  @Override
  protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
    Tracer tracer = Tracer.startTracer("DbPropertiesContentProvider.doDelete");
    try {
      ContentProviderTable table = mTableMatcher.matchOrThrow(uri);
      return table.doDelete(uri, selection, selectionArgs);
    } finally {
      long elapsedMs = tracer.stopAndReturnElapsedMs();
      BLog.d(TAG, "DbPropertiesContentProvider.doDelete took %d ms", elapsedMs);
    }
  }

  @Override
  protected Uri doInsert(Uri uri, ContentValues values) {
    Tracer tracer = Tracer.startTracer("DbPropertiesContentProvider.doInsert");
    try {
      ContentProviderTable table = mTableMatcher.matchOrThrow(uri);
      return table.doInsert(uri, values);
    } finally {
      long elapsedMs = tracer.stopAndReturnElapsedMs();
      BLog.d(TAG, "DbPropertiesContentProvider.doInsert took %d ms", elapsedMs);
    }
  }

  @Override
  protected String doGetType(Uri uri) {
    throw new UnsupportedOperationException();
  }

  /**
   * Wraps a name in double quotes and doubles any quote inside it so SQLite reads it as one
   * identifier, e.g. my"tbl becomes "my""tbl".
   */
  private static String quoteIdentifier(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  @Override
  protected int doUpdate(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  private class PropertiesTable extends AbstractContentProviderTable {
    @Override
    public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder, String limit) {
      try {
        DbPropertiesContract.DbInfo dbInfo = mDbPropertiesContract.propertiesTable.getDbInfo(uri);
        FbInjector injector = FbInjector.get(getContext());
        Supplier<SQLiteDatabase> dbSupplier = injector.getInstance(dbInfo.dbSupplierClass);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The subquery selects only key and value, so the projection, selection and sort order can
        // refer to just those two columns.
        qb.setTables("(SELECT key, value FROM " + quoteIdentifier(dbInfo.tableName) + ")");
        return qb.query(dbSupplier.get(), projection, selection, selectionArgs,
            null, null, sortOrder, limit);
      } catch (ClassNotFoundException e) {
        // getDbInfo throws ClassNotFoundException when the URI names a class the class loader
        // cannot find; it is rethrown unchecked because the overridden methods declare no checked
        // exceptions.
        throw new RuntimeException(e);
      }
    }

    @Override
    public Uri doInsert(Uri uri, ContentValues values) {
      try {
        DbPropertiesContract.DbInfo dbInfo = mDbPropertiesContract.propertiesTable.getDbInfo(uri);
        FbInjector injector = FbInjector.get(getContext());
        Supplier<SQLiteDatabase> dbSupplier = injector.getInstance(dbInfo.dbSupplierClass);
        // INSERT OR REPLACE replaces a row that collides on a unique constraint, and failures
        // surface as SQLException; no row URI is returned, so ContentResolver.insert callers get
        // null.
        dbSupplier.get().replaceOrThrow(quoteIdentifier(dbInfo.tableName), null, values);
        return null;
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public int doDelete(Uri uri, String selection, String[] selectionArgs) {
      try {
        DbPropertiesContract.DbInfo dbInfo = mDbPropertiesContract.propertiesTable.getDbInfo(uri);
        FbInjector injector = FbInjector.get(getContext());
        Supplier<SQLiteDatabase> dbSupplier = injector.getInstance(dbInfo.dbSupplierClass);
        // Returns the number of rows deleted; a null selection deletes every row in the table.
        return dbSupplier.get().delete(quoteIdentifier(dbInfo.tableName), selection, selectionArgs);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
  }
}

/*
 * Defines the URI layout for the properties provider: it builds authorities through
 * DatabaseProcessRegistry, turns a database supplier class plus a table name into a content URI,
 * and parses such URIs back into a DbInfo. Clients call getUri to address a table and the provider
 * calls getDbInfo to find the database and table a request targets, so both must agree on the
 * segment order properties/<supplier class>/<table>.
 */
package com.facebook.database.properties;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.facebook.common.process.ProcessName;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.google.common.base.Supplier;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DbPropertiesContract {
  // Table constants
  public static final String PROVIDER_SHORT_NAME = "properties";

  private final DatabaseProcessRegistry mDatabaseProcessRegistry;

  public final PropertiesTable propertiesTable;

  @Inject
  public DbPropertiesContract(DatabaseProcessRegistry databaseProcessRegistry) {
    mDatabaseProcessRegistry = databaseProcessRegistry;

    // Instantiate table objects
    propertiesTable = new PropertiesTable();
  }

  /**
   * Returns the provider authority for the process that owns the given database.
   */
  public String getAuthority(Class<? extends Supplier<SQLiteDatabase>> dbSupplierClass) {
    return mDatabaseProcessRegistry
        .getProviderAuthorityForDatabase(PROVIDER_SHORT_NAME, dbSupplierClass);
  }

  /**
   * Returns the provider authority for the given process.
   */
  public String getAuthority(ProcessName processName) {
    return mDatabaseProcessRegistry
        .getProviderAuthorityForProcess(PROVIDER_SHORT_NAME, processName);
  }

  /**
   * @see #getAuthority
   */
  public Uri getAuthorityUri(Class<? extends Supplier<SQLiteDatabase>> dbSupplierClass) {
    return Uri.parse("content://" + getAuthority(dbSupplierClass));
  }

  /**
   * Schema for properties table
   */
  public class PropertiesTable implements BaseColumns {
    public static final String CONTENT_PATH = "properties";

    public static final String KEY = "key";
    public static final String VALUE = "value";

    public Uri getContentUri(Class<? extends Supplier<SQLiteDatabase>> dbSupplierName) {
      return Uri.withAppendedPath(getAuthorityUri(dbSupplierName), CONTENT_PATH);
    }

    public final Uri getUri(
        Class<? extends Supplier<SQLiteDatabase>> dbSupplierName,
        String tableName) {
      Uri baseUri = getContentUri(dbSupplierName);
      // Segments are encoded here because withAppendedPath adds its argument as an already encoded
      // segment; the class's full name is used so getDbInfo can load it with Class.forName.
      Uri uri = Uri.withAppendedPath(baseUri, Uri.encode(dbSupplierName.getName()));
      return Uri.withAppendedPath(uri, Uri.encode(tableName));
    }

    public final DbInfo getDbInfo(Uri uri) throws ClassNotFoundException {
      List<String> pathSegments = uri.getPathSegments();
      // getPathSegments returns decoded segments, so a URI like /properties/MyDbSupplier/prefs
      // gives three; any other count is rejected.
      if (pathSegments.size() != 3) {
        throw new IllegalArgumentException("Invalid uri");
      }

      String supplierClassStr = pathSegments.get(1);

      // Passing false loads the class without running its static initializers.
      Class<?> rawClass =
          Class.forName(supplierClassStr, false, DbPropertiesContract.class.getClassLoader());
      // Only the raw Supplier type can be checked at runtime; the SQLiteDatabase type argument is
      // not, hence the unchecked cast below.
      if (!Supplier.class.isAssignableFrom(rawClass)) {
        throw new IllegalArgumentException("Invalid uri");
      }

      @SuppressWarnings("unchecked")
      Class<? extends Supplier<SQLiteDatabase>> supplierClass =
          (Class<? extends Supplier<SQLiteDatabase>>) rawClass;

      String tableName = pathSegments.get(2);

      return new DbInfo(supplierClass, tableName);
    }
  }

  /**
   * Pairs the supplier class and table name decoded from a provider URI.
   */
  public static class DbInfo {
    public final Class<? extends Supplier<SQLiteDatabase>> dbSupplierClass;
    public final String tableName;

    public DbInfo(
        Class<? extends Supplier<SQLiteDatabase>> dbSupplierClass,
        String tableName) {
      this.dbSupplierClass = dbSupplierClass;
      this.tableName = tableName;
    }
  }
}

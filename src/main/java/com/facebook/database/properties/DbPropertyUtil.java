/*
 * Gives typed read, write and delete access to one key/value properties table by sending requests
 * through the ContentResolver to the properties provider. Subclasses fix the database supplier
 * class and table name, and every call builds the same table URI from them with
 * DbPropertiesContract. Numbers and booleans are stored as strings and parsed on read, with the
 * caller's default used when the key is missing or the text does not parse.
 */
package com.facebook.database.properties;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.common.typedkey.TypedKey;
import com.google.common.base.Supplier;

import javax.annotation.Nullable;

public abstract class DbPropertyUtil<T extends TypedKey> {
  /**
   * Only the value column is requested, so the value is read at index 0.
   */
  private static final String[] COLS = new String[]{
    DbPropertiesContract.PropertiesTable.VALUE
  };

  private final DbPropertiesContract mDbPropertiesContract;
  private final ContentResolver mContentResolver;
  private final Class<? extends Supplier<SQLiteDatabase>> mDbSupplierClass;
  private final String mTableName;

  protected DbPropertyUtil(
      DbPropertiesContract dbPropertiesContract,
      ContentResolver contentResolver,
      Class<? extends Supplier<SQLiteDatabase>> dbSupplierClass,
      String tableName) {
    mDbPropertiesContract = dbPropertiesContract;
    mContentResolver = contentResolver;
    mDbSupplierClass = dbSupplierClass;
    mTableName = tableName;
  }

  @Nullable
  public String getValueForKey(T key) {
    String selection = DbPropertiesContract.PropertiesTable.KEY + "=?";
    Cursor cursor = mContentResolver.query(
        mDbPropertiesContract.propertiesTable.getUri(mDbSupplierClass, mTableName),
        COLS,
        selection,
        new String[] {key.getKey()},
        null);
    // A null cursor is treated like a missing key, and only the first matching row is read.
    if (cursor != null) {
      try {
        if (cursor.moveToNext()) {
          return cursor.getString(0);
        }
      } finally {
        cursor.close();
      }
    }
    return null;
  }

  public String getValueForKey(T key, String defaultValue) {
    String value = getValueForKey(key);
    return value != null ? value : defaultValue;
  }

  public int getValueForKeyAsInt(T key, int defaultValue) {
    String value = getValueForKey(key);
    if (value != null) {
      try {
        // A value outside int range, e.g. 3000000000, throws NumberFormatException and yields the
        // default.
        return Integer.parseInt(value);
      } catch (NumberFormatException e) {
        // ignore parse failures
      }
    }
    return defaultValue;
  }

  public long getValueForKeyAsLong(T key, long defaultValue) {
    String value = getValueForKey(key);
    if (value != null) {
      try {
        return Long.parseLong(value);
      } catch (NumberFormatException e) {
        // ignore parse failures
      }
    }
    return defaultValue;
  }

  public boolean getValueForKeyAsBoolean(T key, boolean defaultValue) {
    String value = getValueForKey(key);
    if (value != null) {
      try {
        // Any nonzero number counts as true, so "1" and "2" both give true; text such as "true"
        // does not parse and returns the default.
        return Long.parseLong(value) != 0;
      } catch (NumberFormatException e) {
        // ignore parse failures
      }
    }
    return defaultValue;
  }

  public void setValueForKey(T key, String value) {
    ContentValues values = new ContentValues();
    values.put(DbPropertiesContract.PropertiesTable.KEY, key.getKey());
    values.put(DbPropertiesContract.PropertiesTable.VALUE, value);
    mContentResolver
        .insert(mDbPropertiesContract.propertiesTable.getUri(mDbSupplierClass, mTableName), values);
  }

  public void setValueForKey(T key, long value) {
    setValueForKey(key, Long.toString(value));
  }

  public void setValueForKey(T key, int value) {
    setValueForKey(key, Integer.toString(value));
  }

  public void setValueForKey(T key, boolean value) {
    // Written as 1 or 0 so getValueForKeyAsBoolean and the numeric getters can read it back.
    setValueForKey(key, value ? "1" : "0");
  }

  public void deleteKey(T key) {
    String selection = DbPropertiesContract.PropertiesTable.KEY + " = ?";
    mContentResolver
        .delete(mDbPropertiesContract.propertiesTable.getUri(mDbSupplierClass, mTableName),
            selection,
            new String[] {key.getKey()});
  }

  /**
   * Deletes keys beginning with the prefix via SQL LIKE, e.g. sync/ becomes sync/% and matches
   * sync/last; any % or _ inside the prefix also acts as a wildcard.
   */
  public void deleteKeyPrefixes(T keyPrefix) {
    String selection = DbPropertiesContract.PropertiesTable.KEY + " LIKE ?";
    mContentResolver
        .delete(mDbPropertiesContract.propertiesTable.getUri(mDbSupplierClass, mTableName),
            selection,
            new String[] {keyPrefix.getKey() + "%"});
  }
}

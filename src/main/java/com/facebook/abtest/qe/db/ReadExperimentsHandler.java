/*
 * Queries the experiments content URI for the rows of one data source and turns each into a
 * QuickExperimentInfo with QuickExperimentDeserializer. The results come back keyed by experiment
 * name. Because the query goes through the content resolver, it reaches the database from any
 * process, and the memory cache calls it once per source on each init.
 */
package com.facebook.abtest.qe.db;

import android.content.ContentResolver;
import android.database.Cursor;

import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.db.QuickExperimentContract.ExperimentsTable;
import com.google.common.collect.ImmutableMap;

import javax.inject.Inject;

/**
 * Reads the experiments of one data source through QuickExperimentContentProvider, so any process
 * of the app can.
 */
public class ReadExperimentsHandler {
  private final ContentResolver mContentResolver;
  private final QuickExperimentContract mQuickExperimentContract;
  private final QuickExperimentDeserializer mQuickExperimentDeserializer;

  @Inject
  public ReadExperimentsHandler(
      ContentResolver contentResolver,
      QuickExperimentContract quickExperimentContract,
      QuickExperimentDeserializer quickExperimentDeserializer) {
    mContentResolver = contentResolver;
    mQuickExperimentContract = quickExperimentContract;
    mQuickExperimentDeserializer = quickExperimentDeserializer;
  }

  /**
   * The source's experiments by name.
   */
  public ImmutableMap<String, QuickExperimentInfo> readExperiments(DataSource dataSource) {
    ImmutableMap.Builder<String, QuickExperimentInfo> experiments = ImmutableMap.builder();
    // A null projection asks for all columns, which the deserializer needs. Rows match only if
    // data_source holds the enum's name, such as FROM_USER.
    Cursor cursor = mContentResolver.query(
        mQuickExperimentContract.experimentsTable.getContentUri(),
        null,
        ExperimentsTable.DATA_SOURCE + " = ?",
        new String[] {dataSource.name()},
        null);
    // If the resolver returns a null cursor, the result is an empty map instead of an error.
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          QuickExperimentInfo info = mQuickExperimentDeserializer.deserialize(cursor);
          // The primary key keeps names unique within a source; a duplicate key would make build
          // throw.
          experiments.put(info.getName(), info);
        }
      } finally {
        // Closed even when deserializing a row throws.
        cursor.close();
      }
    }
    return experiments.build();
  }
}

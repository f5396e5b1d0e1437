/*
 * Turns one cursor row of the experiments table into a QuickExperimentInfo. Each column is read by
 * name. Custom data is decoded through CustomContentSerialization, and meta info through
 * SyncQuickExperimentMetaInfoResultHelper.
 */
package com.facebook.abtest.qe.db;

import android.database.Cursor;

import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.db.QuickExperimentContract.ExperimentsTable;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResultHelper;

import javax.inject.Inject;

/**
 * Reads the QuickExperimentInfo of a row of the experiments table.
 */
public class QuickExperimentDeserializer {
  private final CustomContentSerialization mCustomContentSerialization;
  private final SyncQuickExperimentMetaInfoResultHelper mMetaInfoResultHelper;

  @Inject
  public QuickExperimentDeserializer(
      CustomContentSerialization customContentSerialization,
      SyncQuickExperimentMetaInfoResultHelper metaInfoResultHelper) {
    mCustomContentSerialization = customContentSerialization;
    mMetaInfoResultHelper = metaInfoResultHelper;
  }

  /**
   * The row the cursor is on; the cursor must hold every column of the table.
   */
  public QuickExperimentInfo deserialize(Cursor cursor) {
    // Does not move the cursor; the caller positions it. A missing column makes
    // getColumnIndexOrThrow throw, and a null name or group makes build throw.
    return new QuickExperimentInfo.Builder()
        .setName(getString(cursor, ExperimentsTable.NAME))
        .setHash(getString(cursor, ExperimentsTable.HASH))
        .setGroup(getString(cursor, ExperimentsTable.GROUP_NAME))
        .setIsInExperiment(cursor.getInt(
            cursor.getColumnIndexOrThrow(ExperimentsTable.IS_IN_EXPERIMENT)) != 0)
        .setLocale(getString(cursor, ExperimentsTable.LOCALE))
        .setExposureTTLMs(cursor.getLong(
            cursor.getColumnIndexOrThrow(ExperimentsTable.EXPOSURE_TTL_MS)))
        .setCustomData(mCustomContentSerialization.deserialize(
            getString(cursor, ExperimentsTable.CUSTOM_DATA)))
        .setMetaInfo(mMetaInfoResultHelper.fromJSON(getString(cursor, ExperimentsTable.META_INFO)))
        .build();
  }

  /**
   * A null column comes back as a null string, which hash and locale keep as they are.
   */
  private static String getString(Cursor cursor, String column) {
    return cursor.getString(cursor.getColumnIndexOrThrow(column));
  }
}

/*
 * Turns a QuickExperimentInfo into one row of the experiments table, keyed by experiment name and
 * data source, and removes such rows; both go through the ContentResolver against the contract's
 * experiments URI. The custom data map and the meta info are stored as strings made by their
 * serializers, so a reader of the table has to parse them back with the matching format.
 */
package com.facebook.abtest.qe.db;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.db.QuickExperimentContract.ExperimentsTable;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResultHelper;

import javax.inject.Inject;

/**
 * Writes and deletes the rows of the experiments table through QuickExperimentContentProvider.
 * The caller tells the processes to reload them (QuickExperimentBroadcastManager).
 */
public class WriteExperimentsHandler {
  private final ContentResolver mContentResolver;
  private final QuickExperimentContract mQuickExperimentContract;
  private final CustomContentSerialization mCustomContentSerialization;
  private final SyncQuickExperimentMetaInfoResultHelper mMetaInfoResultHelper;

  @Inject
  public WriteExperimentsHandler(
      ContentResolver contentResolver,
      QuickExperimentContract quickExperimentContract,
      CustomContentSerialization customContentSerialization,
      SyncQuickExperimentMetaInfoResultHelper metaInfoResultHelper) {
    mContentResolver = contentResolver;
    mQuickExperimentContract = quickExperimentContract;
    mCustomContentSerialization = customContentSerialization;
    mMetaInfoResultHelper = metaInfoResultHelper;
  }

  /**
   * Replaces the experiment's row of that source.
   */
  public void writeExperimentInfo(QuickExperimentInfo info, DataSource dataSource) {
    ContentValues values = new ContentValues();
    values.put(ExperimentsTable.NAME, info.getName());
    // The source is stored as its enum constant name, which is the same form the delete selection
    // matches on.
    values.put(ExperimentsTable.DATA_SOURCE, dataSource.name());
    values.put(ExperimentsTable.HASH, info.getHash());
    values.put(ExperimentsTable.GROUP_NAME, info.getGroup());
    // The flag is stored as the integer 1 or 0, not as a boolean value.
    values.put(ExperimentsTable.IS_IN_EXPERIMENT, info.isInExperiment() ? 1 : 0);
    values.put(ExperimentsTable.LOCALE, info.getLocale());
    values.put(ExperimentsTable.EXPOSURE_TTL_MS, info.getExposureTTLMs());
    values.put(ExperimentsTable.CUSTOM_DATA,
        mCustomContentSerialization.serialize(info.getCustomData()));
    // The meta info is kept as JSON text produced by the sync helper.
    values.put(ExperimentsTable.META_INFO, mMetaInfoResultHelper.toJSON(info.getMetaInfo()));
    // No delete comes before this insert, so whether an existing row with the same name and source
    // is replaced depends on how the provider handles insert.
    mContentResolver.insert(mQuickExperimentContract.experimentsTable.getContentUri(), values);
  }

  /**
   * Deletes the experiment's row of that source; the other source's row stays.
   */
  public void deleteUserOrServerExperimentData(String experimentName, DataSource dataSource) {
    // Name and source are bound as selection arguments rather than spliced into the SQL, so a name
    // with quotes matches literally; only rows matching both are removed.
    mContentResolver.delete(
        mQuickExperimentContract.experimentsTable.getContentUri(),
        ExperimentsTable.NAME + " = ? AND " + ExperimentsTable.DATA_SOURCE + " = ?",
        new String[] {experimentName, dataSource.name()});
  }
}

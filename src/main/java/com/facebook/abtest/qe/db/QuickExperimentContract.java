package com.facebook.abtest.qe.db;

import android.net.Uri;

import com.facebook.database.process.DatabaseProcessRegistry;

import javax.inject.Inject;

/**
 * Names the experiments table of the quick experiment database and the content URI that serves it
 * to every process of the app.
 */
public class QuickExperimentContract {
  public static final String PROVIDER_SHORT_NAME = "qe";

  private final DatabaseProcessRegistry mDatabaseProcessRegistry;

  public final ExperimentsTable experimentsTable;

  @Inject
  public QuickExperimentContract(DatabaseProcessRegistry databaseProcessRegistry) {
    mDatabaseProcessRegistry = databaseProcessRegistry;
    experimentsTable = new ExperimentsTable();
  }

  /**
   * The authority of the provider in the process that owns the database.
   */
  public String getAuthority() {
    return mDatabaseProcessRegistry.getProviderAuthorityForDatabase(
        PROVIDER_SHORT_NAME, QuickExperimentDbSupplier.class);
  }

  /**
   * One row per experiment and data source, with the fields of QuickExperimentInfo.
   */
  public class ExperimentsTable {
    public static final String TABLE_NAME = "experiments";
    public static final String CONTENT_PATH = "experiments";

    public static final String NAME = "name";
    public static final String DATA_SOURCE = "data_source";
    public static final String HASH = "hash";
    public static final String GROUP_NAME = "group_name";
    public static final String IS_IN_EXPERIMENT = "is_in_experiment";
    public static final String LOCALE = "locale";
    public static final String EXPOSURE_TTL_MS = "exposure_ttl_ms";
    /** The group's params, as CustomContentSerialization writes them. */
    public static final String CUSTOM_DATA = "custom_data";
    /** The experiment's groups and params, as SyncQuickExperimentMetaInfoResultHelper writes them. */
    public static final String META_INFO = "meta_info";

    public Uri getContentUri() {
      return Uri.parse("content://" + getAuthority() + "/" + CONTENT_PATH);
    }
  }
}

package com.facebook.analytics.db;

import com.facebook.common.typedkey.TypedKey;

/**
 * The keys of the properties that analytics keeps in its database.
 */
public class AnalyticsDbProperties extends TypedKey<AnalyticsDbProperties> {
  public static final AnalyticsDbProperties LAST_ACRA_FOLDER_INFO_SENT_TIME =
      new AnalyticsDbProperties("last_acra_folder_info_sent_time");

  private AnalyticsDbProperties(String key) {
    super(key);
  }

  @Override
  protected AnalyticsDbProperties createNewKey(String key) {
    return new AnalyticsDbProperties(key);
  }
}

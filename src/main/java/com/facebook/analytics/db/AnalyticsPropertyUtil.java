/*
 * Points the shared DbPropertyUtil logic at the analytics database, passing the supplier class and
 * the properties table name so that property reads and writes go to that table.
 */
package com.facebook.analytics.db;

import android.content.ContentResolver;

import com.facebook.database.properties.DbPropertiesContract;
import com.facebook.database.properties.DbPropertyUtil;

import javax.inject.Inject;

/**
 * The properties of the analytics database.
 */
public class AnalyticsPropertyUtil extends DbPropertyUtil<AnalyticsDbProperties> {
  @Inject
  public AnalyticsPropertyUtil(
      DbPropertiesContract dbPropertiesContract, ContentResolver contentResolver) {
    super(
        dbPropertiesContract,
        contentResolver,
        AnalyticsDatabaseSupplier.class,
        AnalyticsDatabaseSupplier.PROPERTIES_TABLE);
  }
}

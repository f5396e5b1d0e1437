/*
 * Builds an AnalyticsPropertyUtil for the injector from the bound DbPropertiesContract and
 * ContentResolver; it needs nothing else.
 */
package com.facebook.analytics.db;

import android.content.ContentResolver;

import com.facebook.database.properties.DbPropertiesContract;
import com.facebook.inject.AbstractProvider;

public final class AnalyticsPropertyUtilAutoProvider
    extends AbstractProvider<AnalyticsPropertyUtil> {
  @Override
  public AnalyticsPropertyUtil get() {
    return new AnalyticsPropertyUtil(
        getInstance(DbPropertiesContract.class), getInstance(ContentResolver.class));
  }
}

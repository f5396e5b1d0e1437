/*
 * Injector provider that builds a new AcraFolderInfoPeriodicReporter on each get() call, passing
 * the Context and AnalyticsPropertyUtil resolved from the injector.
 */
package com.facebook.analytics.periodicreporters;

import android.content.Context;

import com.facebook.analytics.db.AnalyticsPropertyUtil;
import com.facebook.inject.AbstractProvider;

public final class AcraFolderInfoPeriodicReporterAutoProvider extends AbstractProvider<AcraFolderInfoPeriodicReporter> {
  @Override
  public AcraFolderInfoPeriodicReporter get() {
    return new AcraFolderInfoPeriodicReporter(getInstance(Context.class), getInstance(AnalyticsPropertyUtil.class));
  }
}

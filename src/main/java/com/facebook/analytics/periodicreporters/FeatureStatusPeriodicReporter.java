/*
 * Keeps its last report time: shouldInsertPeriodicEvent needs a non-empty set of feature reporters
 * and more than a day since that time. generatePeriodicEvents moves the time and lets each feature
 * reporter add to one event.
 */
package com.facebook.analytics.periodicreporters;

import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.feature.FeatureStatusReporter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reports the status of the app's features, as each tells it, once a day; with no feature to tell,
 * nothing.
 */
@Singleton
public class FeatureStatusPeriodicReporter implements IAnalyticsPeriodicEventReporter {
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms.
   */
  static final long MAX_TIME_BETWEEN_FEATURE_STATUS_REPORTS = 24 * 60 * 60 * 1000;

  private final Set<FeatureStatusReporter> mFeatureStatusReporters;
  private long mLastFeatureStatusReport = 0;

  @Inject
  public FeatureStatusPeriodicReporter(Set<FeatureStatusReporter> featureStatusReporters) {
    mFeatureStatusReporters = featureStatusReporters;
  }

  @Override
  public boolean shouldInsertPeriodicEvent(long time) {
    // With an empty set this is always false, so no event is made and the last report time stays
    // 0.
    return !mFeatureStatusReporters.isEmpty()
        && time - mLastFeatureStatusReport > MAX_TIME_BETWEEN_FEATURE_STATUS_REPORTS;
  }

  @Override
  public boolean shouldLogAsCoreEvents() {
    return false;
  }

  @Override
  public List<? extends HoneyAnalyticsEvent> generatePeriodicEvents(long time, String userId) {
    // Set here, not in the check, so the reporter stays due until its events are generated.
    mLastFeatureStatusReport = time;
    HoneyClientEvent event = new HoneyClientEvent("feature_status").setModule("app").setTime(time);
    event.setUserId(userId);
    for (FeatureStatusReporter featureStatusReporter : mFeatureStatusReporters) {
      featureStatusReporter.addFeatureStatus(event);
    }
    return Collections.singletonList(event);
  }
}

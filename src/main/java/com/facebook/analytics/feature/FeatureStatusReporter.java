package com.facebook.analytics.feature;

import com.facebook.analytics.HoneyClientEvent;

/**
 * A feature that tells its status (such as whether the user turned it on) in the periodic
 * feature status event.
 */
public interface FeatureStatusReporter {
  void addFeatureStatus(HoneyClientEvent event);
}

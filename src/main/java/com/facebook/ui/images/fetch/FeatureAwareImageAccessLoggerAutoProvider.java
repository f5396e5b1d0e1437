/*
 * Builds a FeatureAwareImageAccessLogger with a provider of the logging gate rather than its
 * value, so the logger reads the gate again on each log call.
 */
package com.facebook.ui.images.fetch;

import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractProvider;

public final class FeatureAwareImageAccessLoggerAutoProvider
    extends AbstractProvider<FeatureAwareImageAccessLogger> {
  @Override
  public FeatureAwareImageAccessLogger get() {
    return new FeatureAwareImageAccessLogger(
        getProvider(TriState.class, IsFetchImageLoggingEnabled.class));
  }
}

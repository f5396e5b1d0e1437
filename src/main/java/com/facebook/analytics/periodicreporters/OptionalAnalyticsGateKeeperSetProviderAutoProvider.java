/*
 * Builds a new optional analytics gatekeeper set provider on each call to get; it needs no
 * dependencies.
 */
package com.facebook.analytics.periodicreporters;

import com.facebook.inject.AbstractProvider;

public final class OptionalAnalyticsGateKeeperSetProviderAutoProvider
    extends AbstractProvider<OptionalAnalyticsGateKeeperSetProvider> {
  @Override
  public OptionalAnalyticsGateKeeperSetProvider get() {
    return new OptionalAnalyticsGateKeeperSetProvider();
  }
}

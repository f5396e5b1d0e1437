/*
 * Gathers the gatekeeper names declared by four analytics flag providers into one immutable set,
 * given through GatekeeperSetProvider.
 */
package com.facebook.analytics.module;

import com.facebook.gk.GatekeeperSetProvider;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

/**
 * The gatekeepers that the analytics flags read.
 */
public class AnalyticsGatekeeperSetProvider implements GatekeeperSetProvider {
  @Inject
  public AnalyticsGatekeeperSetProvider() {
  }

  @Override
  public ImmutableSet<String> getGatekeeperSet() {
    // Each name is taken from its provider's GATEKEEPER constant, so a change to one of those
    // constants shows up here as well.
    return ImmutableSet.of(
        IsFlexibleSamplingEnabledProvider.GATEKEEPER,
        IsPeriodicDeviceStatusEnabledProvider.GATEKEEPER,
        IsThreadLoggingEnabledProvider.GATEKEEPER,
        IsVerboseReliabilityAnalyticsLoggingPermittedProvider.GATEKEEPER);
  }
}

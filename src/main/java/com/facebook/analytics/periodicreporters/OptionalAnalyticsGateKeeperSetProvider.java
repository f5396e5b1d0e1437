package com.facebook.analytics.periodicreporters;

import com.facebook.gk.GatekeeperSetProvider;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

/**
 * The gatekeeper that selects users for optional analytics, such as detailed battery status.
 */
public class OptionalAnalyticsGateKeeperSetProvider implements GatekeeperSetProvider {
  static final String OPTIONAL_ANALYTICS_GATEKEEPER = "fbandroid_optional_analytics";

  @Inject
  public OptionalAnalyticsGateKeeperSetProvider() {
  }

  @Override
  public ImmutableSet<String> getGatekeeperSet() {
    return ImmutableSet.of(OPTIONAL_ANALYTICS_GATEKEEPER);
  }
}

/*
 * Builds a new CacheAnalyticsGateKeeperSetProvider for the injector; it has no dependencies, so
 * get() only calls the constructor.
 */
package com.facebook.analytics.cache;

import com.facebook.inject.AbstractProvider;

public final class CacheAnalyticsGateKeeperSetProviderAutoProvider
    extends AbstractProvider<CacheAnalyticsGateKeeperSetProvider> {
  @Override
  public CacheAnalyticsGateKeeperSetProvider get() {
    return new CacheAnalyticsGateKeeperSetProvider();
  }
}

/*
 * Gives a one-element gatekeeper set, holding the media cache logging gatekeeper's name, through
 * the GatekeeperSetProvider interface.
 */
package com.facebook.analytics.cache;

import com.facebook.gk.GatekeeperSetProvider;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

/**
 * The gatekeeper that turns on the media caches' access logging.
 */
public class CacheAnalyticsGateKeeperSetProvider implements GatekeeperSetProvider {
  public static final String MEDIA_CACHE_LOGGING = "fb4a_enable_media_cache_logging";

  @Inject
  public CacheAnalyticsGateKeeperSetProvider() {
  }

  @Override
  public ImmutableSet<String> getGatekeeperSet() {
    // The set is immutable, so a caller can't add to it or remove from it.
    return ImmutableSet.of(MEDIA_CACHE_LOGGING);
  }
}

/*
 * Gives the gatekeeper framework the two gatekeeper names this module declares, returned by
 * getGatekeeperSet as an immutable set. Other code can refer to either name through its public
 * constant, so the strings stay the same everywhere.
 */
package com.facebook.ui.media.cache;

import com.facebook.gk.GatekeeperSetProvider;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

public class MediaCacheModuleGatekeeperSetProvider implements GatekeeperSetProvider {

  public static final String IN_SD_ENABLED = "fbandroid_media_cache_encrypted_sd_enabled";
  public static final String SHARDING_ENABLED = "fbandroid_media_cache_sharding_enabled";

  @Inject
  public MediaCacheModuleGatekeeperSetProvider() {}

  @Override
  public ImmutableSet<String> getGatekeeperSet() {
    return ImmutableSet.of(
        MediaCacheModuleGatekeeperSetProvider.IN_SD_ENABLED,
        MediaCacheModuleGatekeeperSetProvider.SHARDING_ENABLED);
  }
}

/*
 * Binds the TriState marked MediaFailFastRetries to the gatekeeper named by FAIL_FAST_RETRIES, so
 * code that injects it reads that gatekeeper's value through the provider.
 */
package com.facebook.ui.media.fetch.gk;

import com.facebook.common.util.TriState;
import com.facebook.gk.GatekeeperProvider;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.ui.media.fetch.annotations.MediaFailFastRetries;

/**
 * The gatekeepers of media downloads.
 */
public class MediaFetchGKModule extends AbstractLibraryModule {
  static final String FAIL_FAST_RETRIES = "android_media_fetch_fail_fast_retries";

  @Override
  protected void configure() {
    bind(TriState.class)
        .annotatedWith(MediaFailFastRetries.class)
        .toProvider(new GatekeeperProvider(FAIL_FAST_RETRIES));
  }
}

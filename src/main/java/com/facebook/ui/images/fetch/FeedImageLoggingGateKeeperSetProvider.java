/*
 * Hands the gatekeeper system a set holding one name, the gate that turns on counting image
 * fetches per feature.
 */
package com.facebook.ui.images.fetch;

import com.facebook.gk.GatekeeperSetProvider;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

/**
 * The gatekeeper that turns on counting image fetches per feature.
 */
public class FeedImageLoggingGateKeeperSetProvider implements GatekeeperSetProvider {
  /**
   * The set is built from this constant alone, so renaming it changes which gate is asked for.
   */
  public static final String FETCH_IMAGE_LOGGING = "fb4a_enable_feed_fetch_image_logging";

  @Inject
  public FeedImageLoggingGateKeeperSetProvider() {
  }

  @Override
  public ImmutableSet<String> getGatekeeperSet() {
    // A new immutable set of exactly one member on each call.
    return ImmutableSet.of(FETCH_IMAGE_LOGGING);
  }
}

/*
 * Builds a FeedImageLoggingGateKeeperSetProvider; it takes no dependencies, and each get call
 * returns a new instance.
 */
package com.facebook.ui.images.fetch;

import com.facebook.inject.AbstractProvider;

public final class FeedImageLoggingGateKeeperSetProviderAutoProvider
    extends AbstractProvider<FeedImageLoggingGateKeeperSetProvider> {
  @Override
  public FeedImageLoggingGateKeeperSetProvider get() {
    return new FeedImageLoggingGateKeeperSetProvider();
  }
}

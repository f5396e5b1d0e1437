/*
 * Builds a FetchImageCoordinator with no dependencies; a new one on each get call.
 */
package com.facebook.ui.images.fetch;

import com.facebook.inject.AbstractProvider;

public final class FetchImageCoordinatorAutoProvider
    extends AbstractProvider<FetchImageCoordinator> {
  @Override
  public FetchImageCoordinator get() {
    return new FetchImageCoordinator();
  }
}

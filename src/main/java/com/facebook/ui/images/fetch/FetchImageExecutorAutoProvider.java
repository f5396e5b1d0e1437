/*
 * Builds a FetchImageExecutor from the executor bound under the ImageNetworkRequestExecutor
 * annotation, the injected coordinator, and whatever is bound for the FetchImageHandler interface.
 */
package com.facebook.ui.images.fetch;

import com.facebook.common.executors.ImageNetworkRequestExecutor;
import com.facebook.inject.AbstractProvider;
import com.google.common.util.concurrent.ListeningExecutorService;

public final class FetchImageExecutorAutoProvider extends AbstractProvider<FetchImageExecutor> {
  @Override
  public FetchImageExecutor get() {
    return new FetchImageExecutor(
        getInstance(ListeningExecutorService.class, ImageNetworkRequestExecutor.class),
        getInstance(FetchImageCoordinator.class),
        getInstance(FetchImageHandler.class));
  }
}

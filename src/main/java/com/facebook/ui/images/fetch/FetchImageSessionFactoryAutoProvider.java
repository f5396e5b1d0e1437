/*
 * Builds a FetchImageSessionFactory from seven injected services, in the order its constructor
 * takes them: resources, image cache, fetch executor, resource manager, performance logger, access
 * logger and clock.
 */
package com.facebook.ui.images.fetch;

import android.content.res.Resources;

import com.facebook.common.time.Clock;
import com.facebook.device.resourcemonitor.ResourceManager;
import com.facebook.inject.AbstractProvider;
import com.facebook.ui.images.cache.ImageCache;

public final class FetchImageSessionFactoryAutoProvider
    extends AbstractProvider<FetchImageSessionFactory> {
  @Override
  public FetchImageSessionFactory get() {
    return new FetchImageSessionFactory(
        getInstance(Resources.class),
        getInstance(ImageCache.class),
        getInstance(FetchImageExecutor.class),
        getInstance(ResourceManager.class),
        getInstance(FetchImagePerfLogger.class),
        getInstance(FeatureAwareImageAccessLogger.class),
        getInstance(Clock.class));
  }
}

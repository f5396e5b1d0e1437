/*
 * Builds the CacheSyndicator from the injector's MemoryCacheManager and ResourceManager bindings.
 */
package com.facebook.cache;

import com.facebook.device.resourcemonitor.ResourceManager;
import com.facebook.inject.AbstractProvider;

public final class CacheSyndicatorAutoProvider extends AbstractProvider<CacheSyndicator> {
  @Override
  public CacheSyndicator get() {
    // Constructing it registers its low-disk listener with the ResourceManager.
    return new CacheSyndicator(
        getInstance(MemoryCacheManager.class),
        getInstance(ResourceManager.class));
  }
}

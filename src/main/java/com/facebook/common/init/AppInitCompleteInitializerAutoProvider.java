/*
 * Supplies AppInitCompleteInitializer to the injector, building a new instance on each get call
 * with the AppInitLock resolved from the injector.
 */
package com.facebook.common.init;

import com.facebook.inject.AbstractProvider;

/**
 * Auto generated provider for {@link AppInitCompleteInitializer}
 */
public final class AppInitCompleteInitializerAutoProvider extends AbstractProvider<AppInitCompleteInitializer> {
  @Override
  public AppInitCompleteInitializer get() {
    return new AppInitCompleteInitializer(getInstance(AppInitLock.class));
  }
}

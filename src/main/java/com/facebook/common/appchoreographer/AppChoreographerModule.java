/*
 * Has the injector build one AppChoreographer from the app-init lock and the executor service
 * qualified as the default, which the two required modules supply.
 */
package com.facebook.common.appchoreographer;

import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.init.AppInitLock;
import com.facebook.common.init.AppInitModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ExecutorService;

/**
 * Binds the AppChoreographer, whose background work runs on the default executor service.
 */
public class AppChoreographerModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    // Required so that the provider's lookups of AppInitLock and of the qualified ExecutorService
    // have bindings.
    require(AppInitModule.class);
    require(ExecutorsModule.class);

    bind(AppChoreographer.class).toProvider(new AppChoreographerProvider()).asSingleton();
  }

  private static class AppChoreographerProvider extends AbstractProvider<AppChoreographer> {
    @Override
    public AppChoreographer get() {
      // The executor is looked up by type together with the DefaultExecutorService qualifier, so
      // an unqualified ExecutorService binding is not what it gets.
      return new AppChoreographer(
          getInstance(AppInitLock.class),
          getInstance(ExecutorService.class, DefaultExecutorService.class));
    }
  }
}

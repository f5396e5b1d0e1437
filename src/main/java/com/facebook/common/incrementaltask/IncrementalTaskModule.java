/*
 * Binds one shared IncrementalTaskExecutor built with the system clock and the injected
 * UserInteractionController. The executor listens to a non-null controller and does not execute
 * during interaction by default, so the shared instance pauses its tasks while the user interacts.
 */
package com.facebook.common.incrementaltask;

import com.facebook.common.time.SystemClock;
import com.facebook.common.userinteraction.UserInteractionController;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Module for incremental tasks.
 * 
 * Provides IncrementalTaskExecutor
 */
public class IncrementalTaskModule extends AbstractLibraryModule {

  @Override
  protected void configure() {
    bind(IncrementalTaskExecutor.class).toProvider(new IncrementalTaskExecutorProvider()).asSingleton();
  }
  
  private static class IncrementalTaskExecutorProvider extends AbstractProvider<IncrementalTaskExecutor> {

    @Override
    public IncrementalTaskExecutor get() {
      return new IncrementalTaskExecutor(
          getInstance(SystemClock.class),
          getInstance(UserInteractionController.class));
    }
    
  }
  

}

/*
 * Binds ChoreographerWrapper to a provider that builds a new wrapper on each get; the singleton
 * scope means one wrapper, with its main-thread Handler, serves all injections.
 */
package com.facebook.ui.choreographer;

import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds the one {@link ChoreographerWrapper} of the process.
 */
public class ChoreographerSupportModule extends AbstractLibraryModule {

  @Override
  protected void configure() {
    bind(ChoreographerWrapper.class).toProvider(new ChoreographerWrapperProvider()).asSingleton();
  }

  private static class ChoreographerWrapperProvider extends AbstractProvider<ChoreographerWrapper> {
    @Override
    public ChoreographerWrapper get() {
      return new ChoreographerWrapper();
    }
  }
}

/*
 * Passes each instance, set and application-injector request straight to the wrapped injector,
 * adding no checks or state of its own; getInjector() exposes that wrapped injector.
 */
package com.facebook.inject;

import com.google.inject.Key;

import java.util.Set;

/**
 * An injector that wraps another; getInjector() reaches the wrapped one.
 */
public class StrictInjector extends FbInjector {
  private final FbInjector mInjector;

  public StrictInjector(FbInjector injector) {
    mInjector = injector;
  }

  public FbInjector getInjector() {
    return mInjector;
  }

  @Override
  public FbInjector getApplicationInjector() {
    return mInjector.getApplicationInjector();
  }

  @Override
  public <T> T getInstance(Key<T> key) {
    return mInjector.getInstance(key);
  }

  @Override
  public <T> Set<T> getSet(Key<T> elementKey) {
    return mInjector.getSet(elementKey);
  }
}

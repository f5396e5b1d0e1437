package com.facebook.inject;

import com.google.inject.Key;

/**
 * Provides whatever the injector binds to another key.
 */
public class RedirectProvider<T> extends AbstractProvider<T> {
  private final Key<? extends T> mTargetKey;

  public RedirectProvider(Key<? extends T> targetKey) {
    mTargetKey = targetKey;
  }

  @Override
  public T get() {
    return getInjector().getInstance(mTargetKey);
  }
}

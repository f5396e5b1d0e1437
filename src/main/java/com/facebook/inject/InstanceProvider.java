package com.facebook.inject;

import javax.inject.Provider;

/**
 * Returns the one instance it was given.
 */
public class InstanceProvider<T> implements Provider<T> {
  private final T mInstance;

  public InstanceProvider(T instance) {
    mInstance = instance;
  }

  @Override
  public T get() {
    return mInstance;
  }
}

package com.facebook.inject;

import javax.inject.Provider;

/**
 * Provides through a provider class: the injector's binding of that class if it has one,
 * otherwise one instance made with its no-argument constructor.
 */
public class ReflectionProviderPassThrough<T> extends AbstractProvider<T> {
  private final Class<? extends Provider<? extends T>> mProviderType;
  private Provider<? extends T> mProvider;

  public ReflectionProviderPassThrough(Class<? extends Provider<? extends T>> providerType) {
    mProviderType = providerType;
  }

  @Override
  public synchronized T get() {
    if (mProvider == null) {
      FbInjectorImpl injector = (FbInjectorImpl) getInjector();
      if (injector.hasBinding(com.google.inject.Key.get(mProviderType))) {
        mProvider = injector.getInstance(mProviderType);
      } else {
        try {
          mProvider = mProviderType.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create provider " + mProviderType.getName(), e);
        }
        injector.injectProvider(mProvider);
      }
    }
    return mProvider.get();
  }
}

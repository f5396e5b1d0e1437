package com.facebook.inject;

import com.google.inject.Key;

import javax.inject.Provider;

/**
 * Provides through a provider class, found once: the injector's binding of that class if it has
 * one, else an instance made by the class's generated AutoProvider (for a provider with an
 * injected constructor), else one made with its no-argument constructor.
 */
public class ReflectionProviderPassThrough<T> extends AbstractProvider<T> {
  private static final String AUTO_PROVIDER_SUFFIX = "AutoProvider";
  private final Class<? extends Provider<? extends T>> mProviderType;
  private Provider<? extends T> mProvider;

  public ReflectionProviderPassThrough(Class<? extends Provider<? extends T>> providerType) {
    mProviderType = providerType;
  }

  @Override
  public synchronized T get() {
    if (mProvider == null) {
      mProvider = findProvider((FbInjectorImpl) getInjector());
    }
    return mProvider.get();
  }

  @SuppressWarnings("unchecked")
  private Provider<? extends T> findProvider(FbInjectorImpl injector) {
    if (injector.hasBinding(Key.get(mProviderType))) {
      return injector.getInstance(mProviderType);
    }
    try {
      Provider<? extends T> provider;
      try {
        Provider<? extends Provider<? extends T>> autoProvider =
            (Provider<? extends Provider<? extends T>>) Class
                .forName(mProviderType.getName() + AUTO_PROVIDER_SUFFIX)
                .getDeclaredConstructor()
                .newInstance();
        injector.injectProvider(autoProvider);
        provider = autoProvider.get();
      } catch (ClassNotFoundException e) {
        provider = mProviderType.getDeclaredConstructor().newInstance();
      }
      injector.injectProvider(provider);
      return provider;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create provider " + mProviderType.getName(), e);
    }
  }
}

/*
 * Entry point for lookups. get(Context) takes the injector built for the application and, for any
 * other context, asks it for a view scoped to that context. Every lookup ends in the key-based
 * getInstance or getSet. The class overloads build a Key, providers repeat the lookup on each
 * get(), and lazies wrap such a provider in a MemoizingLazy. injectComponent finds the
 * ComponentProvider bound for a component's runtime class.
 */
package com.facebook.inject;

import android.content.Context;

import com.google.inject.Key;

import java.lang.annotation.Annotation;
import java.util.Set;

import javax.inject.Provider;

/**
 * The program's injector. get(Context) returns the one that the application built, scoped to the
 * given context, so context-local bindings resolve per context.
 */
public abstract class FbInjector implements InjectorLike {

  public static FbInjector get(Context context) {
    Context applicationContext = context.getApplicationContext();
    FbInjectorImpl injector = FbInjectorImpl.forApplication(applicationContext);
    // Compared by reference: when the application context itself is passed, the application
    // injector is returned without a scoped view.
    return context == applicationContext ? injector : injector.forContext(context);
  }

  /**
   * The same injector, with the application context as its scope.
   */
  public abstract FbInjector getApplicationInjector();

  @Override
  public <T> T getInstance(Class<T> type) {
    return getInstance(Key.get(type));
  }

  @Override
  public <T> T getInstance(Class<T> type, Class<? extends Annotation> annotation) {
    return getInstance(Key.get(type, annotation));
  }

  @Override
  public <T> Provider<T> getProvider(final Key<T> key) {
    // Nothing is resolved here. Each get() repeats the lookup, so the binding's scope decides
    // whether the same value comes back.
    return new Provider<T>() {
      @Override
      public T get() {
        return getInstance(key);
      }
    };
  }

  @Override
  public <T> Provider<T> getProvider(Class<T> type) {
    return getProvider(Key.get(type));
  }

  @Override
  public <T> Provider<T> getProvider(Class<T> type, Class<? extends Annotation> annotation) {
    return getProvider(Key.get(type, annotation));
  }

  @Override
  public <T> Lazy<T> getLazy(Key<T> key) {
    return new MemoizingLazy<T>(getProvider(key));
  }

  @Override
  public <T> Lazy<T> getLazy(Class<T> type) {
    return getLazy(Key.get(type));
  }

  @Override
  public <T> Lazy<T> getLazy(Class<T> type, Class<? extends Annotation> annotation) {
    return getLazy(Key.get(type, annotation));
  }

  @Override
  public <T> Set<T> getSet(Class<T> type) {
    return getSet(Key.get(type));
  }

  @Override
  public <T> Set<T> getSet(Class<T> type, Class<? extends Annotation> annotation) {
    return getSet(Key.get(type, annotation));
  }

  @Override
  public <T> Provider<Set<T>> getSetProvider(Class<T> type) {
    return setProvider(Key.get(type));
  }

  @Override
  public <T> Provider<Set<T>> getSetProvider(Class<T> type, Class<? extends Annotation> annotation) {
    return setProvider(Key.get(type, annotation));
  }

  @Override
  public <T> Lazy<Set<T>> getLazySet(Class<T> type) {
    return new MemoizingLazy<Set<T>>(setProvider(Key.get(type)));
  }

  @Override
  public <T> Lazy<Set<T>> getLazySet(Class<T> type, Class<? extends Annotation> annotation) {
    return new MemoizingLazy<Set<T>>(setProvider(Key.get(type, annotation)));
  }

  /**
   * Injects the members of a component that Android created, such as a content provider, through
   * the ComponentProvider that a module bound for its class.
   */
  @SuppressWarnings("unchecked")
  public <T> void injectComponent(T component) {
    // Looks up by the runtime class, not a declared type, so a subclass of a bound component needs
    // its own bindComponent.
    getInstance(Binder.componentKey((Class<T>) component.getClass())).inject(component);
  }

  private <T> Provider<Set<T>> setProvider(final Key<T> elementKey) {
    return new Provider<Set<T>>() {
      @Override
      public Set<T> get() {
        return getSet(elementKey);
      }
    };
  }

  /**
   * Holds the provider only until the first get(), then drops it and keeps the value. A null
   * result is therefore remembered too and never fetched again.
   */
  private static class MemoizingLazy<T> implements Lazy<T> {
    private Provider<T> mProvider;
    private T mValue;

    MemoizingLazy(Provider<T> provider) {
      mProvider = provider;
    }

    /**
     * Synchronized so that two threads making the first get() together cannot both call the
     * provider.
     */
    @Override
    public synchronized T get() {
      if (mProvider != null) {
        mValue = mProvider.get();
        mProvider = null;
      }
      return mValue;
    }
  }
}

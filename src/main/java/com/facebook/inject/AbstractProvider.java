/*
 * Base for the injector's providers. setInjector stores the injector, and every lookup helper
 * forwards to it through getInjector, which throws if no injector was set. A subclass's get()
 * therefore works only once the provider is bound. The helpers return instances, providers, lazies
 * or sets from the injector's bindings, optionally qualified by an annotation.
 */
package com.facebook.inject;

import com.google.inject.Key;

import java.lang.annotation.Annotation;
import java.util.Set;

import javax.inject.Provider;

/**
 * Base of the providers that modules bind. The injector hands itself to each one it holds, and
 * get() builds the value from the injector's other bindings.
 */
public abstract class AbstractProvider<T> implements Provider<T> {
  /**
   * Stays null until setInjector is called.
   */
  private FbInjectorImpl mInjector;

  void setInjector(FbInjectorImpl injector) {
    mInjector = injector;
  }

  protected FbInjector getInjector() {
    if (mInjector == null) {
      throw new IllegalStateException(getClass().getName() + " is not bound in an injector");
    }
    return mInjector;
  }

  /**
   * Returns the injector scoped to the application context, not the injector this provider was
   * given.
   */
  protected FbInjector getApplicationInjector() {
    return getInjector().getApplicationInjector();
  }

  protected <X> X getInstance(Class<X> type) {
    return getInjector().getInstance(type);
  }

  protected <X> X getInstance(Class<X> type, Class<? extends Annotation> annotation) {
    return getInjector().getInstance(type, annotation);
  }

  protected <X> X getInstance(Key<X> key) {
    return getInjector().getInstance(key);
  }

  /**
   * Returns a provider rather than a value, so the lookup is repeated each time the caller calls
   * get().
   */
  protected <X> Provider<X> getProvider(Class<X> type) {
    return getInjector().getProvider(type);
  }

  protected <X> Provider<X> getProvider(Class<X> type, Class<? extends Annotation> annotation) {
    return getInjector().getProvider(type, annotation);
  }

  protected <X> Provider<X> getProvider(Key<X> key) {
    return getInjector().getProvider(key);
  }

  /**
   * The lazy asks the injector only on its first get() and keeps that value afterwards.
   */
  protected <X> Lazy<X> getLazy(Class<X> type) {
    return getInjector().getLazy(type);
  }

  protected <X> Lazy<X> getLazy(Class<X> type, Class<? extends Annotation> annotation) {
    return getInjector().getLazy(type, annotation);
  }

  protected <X> Set<X> getSet(Class<X> type) {
    return getInjector().getSet(type);
  }

  protected <X> Set<X> getSet(Class<X> type, Class<? extends Annotation> annotation) {
    return getInjector().getSet(type, annotation);
  }

  protected <X> Provider<Set<X>> getSetProvider(Class<X> type) {
    return getInjector().getSetProvider(type);
  }

  protected <X> Lazy<Set<X>> getLazySet(Class<X> type, Class<? extends Annotation> annotation) {
    return getInjector().getLazySet(type, annotation);
  }
}

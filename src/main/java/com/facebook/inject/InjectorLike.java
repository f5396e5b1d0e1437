package com.facebook.inject;

import com.google.inject.Key;

import java.lang.annotation.Annotation;
import java.util.Set;

import javax.inject.Provider;

/**
 * What can be asked of an injector: instances, providers, lazies and multi-binding sets, by class,
 * class and binding annotation, or key.
 */
public interface InjectorLike {
  <T> T getInstance(Key<T> key);

  <T> T getInstance(Class<T> type);

  <T> T getInstance(Class<T> type, Class<? extends Annotation> annotation);

  <T> Provider<T> getProvider(Key<T> key);

  <T> Provider<T> getProvider(Class<T> type);

  <T> Provider<T> getProvider(Class<T> type, Class<? extends Annotation> annotation);

  <T> Lazy<T> getLazy(Key<T> key);

  <T> Lazy<T> getLazy(Class<T> type);

  <T> Lazy<T> getLazy(Class<T> type, Class<? extends Annotation> annotation);

  /**
   * The set of a multi-binding, keyed by its element key.
   */
  <T> Set<T> getSet(Key<T> elementKey);

  <T> Set<T> getSet(Class<T> type);

  <T> Set<T> getSet(Class<T> type, Class<? extends Annotation> annotation);

  <T> Provider<Set<T>> getSetProvider(Class<T> type);

  <T> Provider<Set<T>> getSetProvider(Class<T> type, Class<? extends Annotation> annotation);

  <T> Lazy<Set<T>> getLazySet(Class<T> type);

  <T> Lazy<Set<T>> getLazySet(Class<T> type, Class<? extends Annotation> annotation);
}

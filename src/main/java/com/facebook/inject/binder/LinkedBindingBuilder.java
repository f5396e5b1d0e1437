/*
 * Declares the ways a binding's target can be set: another class, type literal or key, a fixed
 * instance, or a provider object or class. Every option but toInstance returns a
 * ScopedBindingBuilder, so a scope can follow.
 */
package com.facebook.inject.binder;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.lang.annotation.Annotation;

import javax.inject.Provider;

public interface LinkedBindingBuilder<T> extends ScopedBindingBuilder {
  ScopedBindingBuilder to(Class<? extends T> implementation);

  ScopedBindingBuilder to(Class<? extends T> implementation, Class<? extends Annotation> annotation);

  ScopedBindingBuilder to(TypeLiteral<? extends T> implementation);

  ScopedBindingBuilder to(Key<? extends T> targetKey);

  void toInstance(T instance);

  ScopedBindingBuilder toProvider(Provider<? extends T> provider);

  ScopedBindingBuilder toProvider(Class<? extends Provider<? extends T>> providerType);
}

/*
 * Each target method installs a provider on the binding held by the superclass, replacing any
 * provider set before. It returns this builder, so scope and hook calls continue on the same
 * binding.
 */
package com.facebook.inject.binder;

import com.facebook.inject.Binding;
import com.facebook.inject.InstanceProvider;
import com.facebook.inject.RedirectProvider;
import com.facebook.inject.ReflectionProviderPassThrough;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.lang.annotation.Annotation;

import javax.inject.Provider;

public class LinkedBindingBuilderImpl<T>
    extends ScopedBindingBuilderImpl<T>
    implements LinkedBindingBuilder<T> {

  public LinkedBindingBuilderImpl(Binding<T> binding) {
    super(binding);
  }

  @Override
  public ScopedBindingBuilder to(Class<? extends T> implementation) {
    // The class, type literal and key overloads all end up as a RedirectProvider over a key.
    mBinding.setProvider(new RedirectProvider<T>(Key.get(implementation)));
    return this;
  }

  @Override
  public ScopedBindingBuilder to(Class<? extends T> implementation, Class<? extends Annotation> annotation) {
    // Builds an annotated key, for example Key.get(Impl.class, Named.class), and hands it to the
    // Key overload.
    return to(Key.get(implementation, annotation));
  }

  @Override
  public ScopedBindingBuilder to(TypeLiteral<? extends T> implementation) {
    mBinding.setProvider(new RedirectProvider<T>(Key.get(implementation)));
    return this;
  }

  @Override
  public ScopedBindingBuilder to(Key<? extends T> targetKey) {
    mBinding.setProvider(new RedirectProvider<T>(targetKey));
    return this;
  }

  @Override
  public void toInstance(T instance) {
    // Returns nothing, so no scope or hooks can be chained after an instance binding.
    mBinding.setProvider(new InstanceProvider<T>(instance));
  }
  
  @Override
  public ScopedBindingBuilder toProvider(Provider<? extends T> provider) {
    mBinding.setProvider(provider);
    return this;
  }

  @Override
  public ScopedBindingBuilder toProvider(Class<? extends Provider<? extends T>> providerType) {
    // Only the provider class is passed on here; no provider instance is made at this point.
    mBinding.setProvider(new ReflectionProviderPassThrough<T>(providerType));
    return this;
  }
}

/*
 * Sets a binding's scope and eager-creation flag through shorthand methods that all end in
 * in(scope, flag), which writes both onto the binding and returns this builder for the
 * provider-hook step.
 */
package com.facebook.inject.binder;

import com.facebook.inject.Binder;
import com.facebook.inject.Binding;

import java.lang.annotation.Annotation;

import javax.inject.Singleton;

public class ScopedBindingBuilderImpl<T>
    extends ProviderHookBuilderImpl<T>
    implements ScopedBindingBuilder {

  public ScopedBindingBuilderImpl(Binding<T> binding) {
    super(binding);
  }

  @Override
  public ProviderHookBuilder in(Class<? extends Annotation> scopeAnnotation) {
    // A plain scope call resets the flag to NONE, so whichever scope call comes last decides both
    // scope and flag.
    return in(scopeAnnotation, Binder.EagerInitFlag.NONE);
  }

  @Override
  public ProviderHookBuilder in(
      Class<? extends Annotation> scopeAnnotation,
      Binder.EagerInitFlag eagerInitFlag) {
    mBinding.setScope(scopeAnnotation);
    mBinding.setEagerInitFlag(eagerInitFlag);
    return this;
  }

  @Override
  public ProviderHookBuilder asEagerSingleton() {
    return in(Singleton.class, Binder.EagerInitFlag.EAGER);
  }

  @Override
  public ProviderHookBuilder asSingleton() {
    return in(Singleton.class);
  }

  @Override
  public ProviderHookBuilder asLessEagerSingletonInitializedOnUiThread() {
    // Uses the same singleton scope, but FbInjectorImpl leaves creation to its
    // LowPriorityInitializer instead of its constructor.
    return in(Singleton.class, Binder.EagerInitFlag.LESS_EAGER_ON_UI_THREAD);
  }

  @Override
  public ProviderHookBuilder asThreadLocal() {
    return in(Binding.ThreadScoped.class);
  }

  @Override
  public ProviderHookBuilder asContextLocal() {
    return in(Binding.ContextScoped.class);
  }
}

/*
 * Forwards hook annotations to the binding it wraps; subclasses reach the same binding through the
 * protected field.
 */
package com.facebook.inject.binder;

import com.facebook.inject.Binding;

import java.lang.annotation.Annotation;
import java.util.List;

public class ProviderHookBuilderImpl<T> implements ProviderHookBuilder {

  protected final Binding<T> mBinding;

  public ProviderHookBuilderImpl(Binding<T> binding) {
    mBinding = binding;
  }

  @Override
  public void addHook(Class<? extends Annotation> providerHookAnnotation) {
    mBinding.addProviderHook(providerHookAnnotation);
  }

  @Override
  public void addHooks(List<Class<? extends Annotation>> providerHookAnnotations) {
    // Adds the hooks in list order, one call per element, so duplicates are passed on as often as
    // they appear, and an empty list adds nothing.
    for (Class<? extends Annotation> providerHookAnnotation : providerHookAnnotations) {
      mBinding.addProviderHook(providerHookAnnotation);
    }
  }
}

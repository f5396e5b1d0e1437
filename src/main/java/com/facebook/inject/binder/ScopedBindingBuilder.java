/*
 * Chooses a binding's scope, either by annotation with an optional eager-init flag or by a named
 * shortcut. Every method returns a ProviderHookBuilder, so after a scope only hooks can follow.
 */
package com.facebook.inject.binder;

import com.facebook.inject.Binder;

import java.lang.annotation.Annotation;

public interface ScopedBindingBuilder extends ProviderHookBuilder {

  ProviderHookBuilder in(Class<? extends Annotation> scopeAnnotation);

  ProviderHookBuilder in(
      Class<? extends Annotation> scopeAnnotation,
      Binder.EagerInitFlag eagerInitFlag);

  ProviderHookBuilder asEagerSingleton();

  ProviderHookBuilder asSingleton();

  ProviderHookBuilder asLessEagerSingletonInitializedOnUiThread();

  ProviderHookBuilder asThreadLocal();

  ProviderHookBuilder asContextLocal();
}

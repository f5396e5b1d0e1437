/*
 * Attaches provider hook annotations to a binding, either one at a time or as a list.
 */
package com.facebook.inject.binder;

import java.lang.annotation.Annotation;
import java.util.List;

public interface ProviderHookBuilder {
  public void addHook(Class<? extends Annotation> providerHookAnnotation);
  public void addHooks(List<Class<? extends Annotation>> providerHookAnnotations);
}

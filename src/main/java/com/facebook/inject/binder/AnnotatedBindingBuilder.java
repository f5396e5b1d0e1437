package com.facebook.inject.binder;

import java.lang.annotation.Annotation;

/**
 * Entry point of a binding chain; the annotation is chosen before the target is linked.
 */
public interface AnnotatedBindingBuilder<T> extends LinkedBindingBuilder<T> {

  /**
   * Associates an annotation with a binding.
   */
  LinkedBindingBuilder<T> annotatedWith(Class<? extends Annotation> annotationType);

  /**
   * Associates an annotation with a binding.
   */
  LinkedBindingBuilder<T> annotatedWith(Annotation annotation);
}

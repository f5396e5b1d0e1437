/*
 * Lets a binding's key be narrowed by a binding annotation before its target is chosen. Each
 * annotatedWith replaces the binding's key with one that keeps the same type literal and adds the
 * annotation. It then returns this builder, so the target, scope and hook calls inherited from the
 * superclasses work on the same binding. In beta builds the annotation is first checked: it must
 * carry @BindingAnnotation, and if it has @TargetType, that must allow the bound raw type.
 */
package com.facebook.inject.binder;

import com.facebook.base.BuildConstants;
import com.facebook.inject.Binding;
import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;
import com.google.inject.Key;

import java.lang.annotation.Annotation;

public class AnnotatedBindingBuilderImpl<T>
    extends LinkedBindingBuilderImpl<T>
    implements AnnotatedBindingBuilder<T> {

  public AnnotatedBindingBuilderImpl(Binding<T> binding) {
    super(binding);
  }

  @Override
  public LinkedBindingBuilder<T> annotatedWith(Class<? extends Annotation> annotationType) {

    if (BuildConstants.isBetaBuild()) {
      checkAnnotation(annotationType);
    }

    // Only the annotation changes, so calling annotatedWith twice leaves just the last annotation
    // on the key.
    mBinding.setKey(
        Key.get(
            mBinding.getKey().getTypeLiteral(),
            annotationType));
    return this;
  }

  @Override
  public LinkedBindingBuilder<T> annotatedWith(Annotation annotation) {

    if (BuildConstants.isBetaBuild()) {
      checkAnnotation(annotation.annotationType());
    }

    mBinding.setKey(
        Key.get(
            mBinding.getKey().getTypeLiteral(),
            annotation));
    return this;
  }

  private void checkAnnotation(Class<? extends Annotation> annotationType) {
    if (!annotationType.isAnnotationPresent(BindingAnnotation.class)) {
      throw new IllegalArgumentException("annotatedWith must be called with a BindingAnnotation: "
          + annotationType.getSimpleName() + " is not annotated with @BindingAnnotation");
    }

    TargetType targetTypeAnnotation = annotationType.getAnnotation(TargetType.class);
    // Without @TargetType, any bound type is accepted.
    if (targetTypeAnnotation == null) {
      return;
    }

    Class<?>[] allowedTypes = targetTypeAnnotation.value();

    // Example: binding List<String> gives the raw type List, which passes if @TargetType lists
    // Collection, because Collection.isAssignableFrom(List) is true.
    Class<?> targetType = mBinding.getKey().getTypeLiteral().getRawType();

    boolean found = false;
    for (Class<?> allowedType : allowedTypes) {
      if (allowedType.isAssignableFrom(targetType)) {
        found = true;
        break;
      }
    }

    if (!found) {
      throw new IllegalArgumentException("Attempted to bind class " + targetType.getSimpleName()
          + " with annotation " + annotationType.getSimpleName()
          + ", which does not allow this target type.");
    }
  }
}

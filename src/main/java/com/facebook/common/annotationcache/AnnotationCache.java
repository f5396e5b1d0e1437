/*
 * One shared instance holds a map from class to a map from annotation type to the cached answer,
 * and hasAnnotation fills both levels lazily under the instance's lock.
 */
package com.facebook.common.annotationcache;

import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.util.Map;

/**
 * Remembers, per class and annotation type, whether the class carries the annotation, so the
 * reflective lookup is made once.
 */
public class AnnotationCache {
  private static final AnnotationCache sInstance = new AnnotationCache();

  private final Map<Class<?>, Map<Class<? extends Annotation>, Boolean>> mCache =
      Maps.newHashMap();

  public static AnnotationCache get() {
    return sInstance;
  }

  /**
   * Synchronized because the maps are plain HashMaps: two threads asking about a new class could
   * otherwise each create its inner map, and one answer would be lost.
   */
  public synchronized boolean hasAnnotation(
      Class<?> clazz, Class<? extends Annotation> annotationType) {
    Map<Class<? extends Annotation>, Boolean> annotations = mCache.get(clazz);
    if (annotations == null) {
      annotations = Maps.newHashMap();
      mCache.put(clazz, annotations);
    }
    Boolean present = annotations.get(annotationType);
    // The boxed Boolean lets null mean not yet looked up, apart from a cached false.
    if (present == null) {
      present = clazz.isAnnotationPresent(annotationType);
      annotations.put(annotationType, present);
    }
    return present;
  }
}

package com.facebook.common.executors;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the app's shared background thread pool (and the executors built on it).
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface DefaultExecutorService {
}

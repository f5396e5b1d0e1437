package com.facebook.common.executors;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the executor that runs its tasks one at a time on a single thread.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface SingleThreadedExecutorService {
}

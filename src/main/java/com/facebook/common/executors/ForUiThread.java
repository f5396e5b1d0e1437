package com.facebook.common.executors;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the UI (main) thread's looper, handler, queue and executors.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ForUiThread {
}

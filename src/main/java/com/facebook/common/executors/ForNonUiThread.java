package com.facebook.common.executors;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the one background handler thread's looper and handler.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ForNonUiThread {
}

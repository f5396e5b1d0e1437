package com.facebook.common.executors;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the scheduled executor for small tasks that need a handler thread.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ForLightweightTaskHandlerThread {
}

package com.facebook.common.idleexecutor;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the executor that runs its tasks on the default executor once the app is loaded and its UI idle.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface DefaultIdleExecutor {
}

package com.facebook.config.background;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the service queue whose handler answers FETCH_CONFIGURATION.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConfigBackgroundQueue {
}

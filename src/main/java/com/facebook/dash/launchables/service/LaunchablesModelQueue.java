package com.facebook.dash.launchables.service;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the service queue whose handler runs the launchables model operations.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface LaunchablesModelQueue {
}

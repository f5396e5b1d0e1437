package com.facebook.config.background;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the time in ms after a successful configuration fetch before the next one is due.
 */
@TargetType(Long.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigRefreshInterval {
}

package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether home screen mode is enabled.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface IsHomeScreenModeEnabled { }

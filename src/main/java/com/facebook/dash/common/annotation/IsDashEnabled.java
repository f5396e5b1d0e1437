package com.facebook.dash.common.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether Dash is enabled.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface IsDashEnabled { }

package com.facebook.dash.common.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether the device's OS version can run Dash.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface IsDashSupportedByCurrentOS { }

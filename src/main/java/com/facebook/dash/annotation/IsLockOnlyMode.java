package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether Dash is operating in Lock Only mode
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface IsLockOnlyMode {}

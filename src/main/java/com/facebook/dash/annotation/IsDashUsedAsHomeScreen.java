package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether Dash is what the home intent shows.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface IsDashUsedAsHomeScreen { }

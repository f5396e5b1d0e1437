package com.facebook.dash.launchables.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The launchables part's own instance of a type, such as its preferences.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface ForLaunchables { }

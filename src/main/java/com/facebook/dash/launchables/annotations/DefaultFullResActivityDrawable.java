package com.facebook.dash.launchables.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The full-resolution drawable shown for an activity whose own icon cannot be loaded.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface DefaultFullResActivityDrawable { }

package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * User preference: Enable or disable full screen mode.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface IsFullscreenPreferred { }

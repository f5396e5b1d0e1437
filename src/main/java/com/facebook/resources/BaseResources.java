package com.facebook.resources;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding qualifier for the app's original Resources, before any wrapping.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseResources { }

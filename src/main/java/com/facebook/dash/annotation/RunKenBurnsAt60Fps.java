/*
 * Guice qualifier, retained at runtime so bindings can be keyed by this annotation.
 */
package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface RunKenBurnsAt60Fps { }

/*
 * Runtime-retained Guice binding annotation that keys one injected value apart from others.
 */
package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ForHomeIntentNux { }

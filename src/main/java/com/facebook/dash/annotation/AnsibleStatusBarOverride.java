/*
 * Qualifies a Guice binding by this annotation, which is kept at runtime for lookup.
 */
package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface AnsibleStatusBarOverride { }

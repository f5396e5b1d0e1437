/*
 * Runtime-retained Guice qualifier distinguishing one binding of a shared type from others.
 */
package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface UseFeedbackPrefetch { }

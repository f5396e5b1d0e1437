/*
 * Runtime-retained Guice qualifier that separates this binding from others of the same type.
 */
package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface AnsibleExitSurveyFromFb4a { }

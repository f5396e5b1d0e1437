package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether Dash core actions are sampled and reported as core events (a gatekeeper, TriState).
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface AnsibleLogCoreActionsAsCoreEvents { }

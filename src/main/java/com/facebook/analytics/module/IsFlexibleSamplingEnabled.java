package com.facebook.analytics.module;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether the gatekeeper turns flexible event sampling on.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IsFlexibleSamplingEnabled {
}

package com.facebook.analytics.module;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether the gatekeeper turns logging of analytics thread work on.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IsThreadLoggingEnabled {
}

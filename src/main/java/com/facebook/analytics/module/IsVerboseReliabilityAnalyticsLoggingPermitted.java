package com.facebook.analytics.module;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether the gatekeeper permits verbose reliability logging.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IsVerboseReliabilityAnalyticsLoggingPermitted {
}

package com.facebook.analytics.periodicreporters.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether the gatekeeper selects this user for optional analytics, as a TriState.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IsOptionalAnalyticsEnabled {
}

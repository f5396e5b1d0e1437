package com.facebook.analytics.periodicreporters;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The set of reporters that add events periodically in the client.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ClientPeriodicReporters {
}

package com.facebook.analytics;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The idle executor that runs work on the analytics thread when the app is idle.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface AnalyticsThreadExecutorOnIdle {
}

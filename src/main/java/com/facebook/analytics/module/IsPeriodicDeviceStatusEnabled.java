package com.facebook.analytics.module;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether the gatekeeper lets the device status be reported periodically.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IsPeriodicDeviceStatusEnabled {
}

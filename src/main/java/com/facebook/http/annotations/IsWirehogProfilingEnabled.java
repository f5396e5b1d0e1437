package com.facebook.http.annotations;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds whether API requests ask the server for a Wirehog profile.
 */
@TargetType(Boolean.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface IsWirehogProfilingEnabled {
}

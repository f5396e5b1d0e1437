package com.facebook.config.server;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds whether API requests are redirected to a sandbox server.
 */
@TargetType(Boolean.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface IsRedirectToSandboxEnabled {
}

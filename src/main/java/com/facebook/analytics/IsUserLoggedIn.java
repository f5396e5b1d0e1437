package com.facebook.analytics;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether a user is logged in, as a TriState.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IsUserLoggedIn {
}

package com.facebook.http.annotations;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the User-Agent that the app's HTTP client sends.
 */
@TargetType(String.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface UserAgentString {
}

package com.facebook.base;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the Boolean that says whether this is a beta build.
 */
@TargetType(Boolean.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface IsBetaBuild {
}

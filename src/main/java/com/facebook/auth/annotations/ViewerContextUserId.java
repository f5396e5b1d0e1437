package com.facebook.auth.annotations;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the user id of the current ViewerContext, or null when there is none.
 */
@TargetType(String.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewerContextUserId {
}

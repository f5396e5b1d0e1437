package com.facebook.abtest.qe.annotations;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the flag that says whether the app syncs experiments again after it came to the foreground.
 */
@TargetType(Boolean.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ShouldAppFetchOnForeground {
}

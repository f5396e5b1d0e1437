package com.facebook.abtest.qe.annotations;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the flag that says whether recently removed experiments are kept.
 */
@TargetType(Boolean.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ShouldPersistRecentExperiments {
}

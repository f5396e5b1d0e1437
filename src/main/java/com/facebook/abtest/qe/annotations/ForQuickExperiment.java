package com.facebook.abtest.qe.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies what quick experiments bind for a shared type, such as their settings preferences.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ForQuickExperiment {
}

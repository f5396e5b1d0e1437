package com.facebook.dash.launchables.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The component the launchables settings entry opens.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface LaunchablesSettingsIntentTarget { }

package com.facebook.prefs.provider;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies the IProvidePreferences that holds the application's own preferences.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationPreferences {
}

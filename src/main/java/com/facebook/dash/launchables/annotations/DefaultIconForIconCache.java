package com.facebook.dash.launchables.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The icon bitmap IconCache returns for an intent it cannot resolve.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface DefaultIconForIconCache { }

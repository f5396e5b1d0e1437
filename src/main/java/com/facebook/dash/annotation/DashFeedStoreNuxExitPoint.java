package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The ComponentName of the activity that the feed store starts when it closes after being opened
 * from the NUX.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface DashFeedStoreNuxExitPoint { }

package com.facebook.dash.launchables.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Whether the apps view shows the search bar.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface IsSearchBarEnabled { }

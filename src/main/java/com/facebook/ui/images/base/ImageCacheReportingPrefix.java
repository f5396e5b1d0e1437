package com.facebook.ui.images.base;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the prefix of the image caches' names in analytics.
 */
@TargetType(String.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ImageCacheReportingPrefix {
}

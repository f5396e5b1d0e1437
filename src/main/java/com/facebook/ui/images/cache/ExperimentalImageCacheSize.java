package com.facebook.ui.images.cache;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds an experiment's image disk cache size in MB (1 to 120; anything else keeps the defaults).
 */
@TargetType(Integer.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ExperimentalImageCacheSize {
}

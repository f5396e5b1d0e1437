package com.facebook.ui.media.cache;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the image file cache in the app's internal cache directory.
 */
@TargetType(FileCache.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ImageInternalFileCache {
}

package com.facebook.ui.media.cache;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the image file cache that the image cache uses: external storage while it is there,
 * else internal.
 */
@TargetType(FileCache.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ImageMainFileCache {
}

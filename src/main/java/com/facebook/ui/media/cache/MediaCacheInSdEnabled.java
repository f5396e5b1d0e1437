package com.facebook.ui.media.cache;

import com.facebook.common.util.TriState;
import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds whether the media caches may keep (encrypted) files on external storage (YES only).
 */
@TargetType(TriState.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface MediaCacheInSdEnabled {
}

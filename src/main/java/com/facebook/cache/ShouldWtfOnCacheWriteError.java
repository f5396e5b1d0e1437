package com.facebook.cache;

import com.facebook.common.util.TriState;
import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds whether a failed disk cache write is reported as a WTF with diagnostics (YES only).
 */
@TargetType(TriState.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ShouldWtfOnCacheWriteError {
}

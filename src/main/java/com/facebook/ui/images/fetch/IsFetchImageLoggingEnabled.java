package com.facebook.ui.images.fetch;

import com.facebook.common.util.TriState;
import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds whether image fetches are counted per feature for analytics (YES only).
 */
@TargetType(TriState.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface IsFetchImageLoggingEnabled {
}

package com.facebook.ui.images.fetch;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the counters of WebP to JPEG transcoding.
 */
@TargetType(ItemProcessingCounters.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface WebpTranscodingMeasuring {
}

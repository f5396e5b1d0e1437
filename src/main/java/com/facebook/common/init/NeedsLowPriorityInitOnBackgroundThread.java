package com.facebook.common.init;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the INeedInit and InitCompletedListener sets run last, on a background thread.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface NeedsLowPriorityInitOnBackgroundThread {
}

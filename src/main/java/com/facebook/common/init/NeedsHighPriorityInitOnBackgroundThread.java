package com.facebook.common.init;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the INeedInit and InitCompletedListener sets run first, on a background thread; when its listeners have run, AppInitLock is released.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface NeedsHighPriorityInitOnBackgroundThread {
}

package com.facebook.common.init;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the INeedInit and InitCompletedListener sets run on the UI thread after the high-priority phase.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface NeedsLowPriorityInitOnUiThread {
}

package com.facebook.common.noncriticalinit;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the INeedInit and InitCompletedListener sets that NonCriticalInitializer runs one by one on a background thread once the app is loaded and its UI idle.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface NeedsAfterUILoadedInitOnBackgroundThread {
}

package com.facebook.common.executors;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the UI-thread scheduled executor that keeps the device awake until its tasks run.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ForUiThreadWakeup {
}

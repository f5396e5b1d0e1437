package com.facebook.common.diagnostics;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding qualifier for the file logger that keeps the app's debug log lines (the "logcat" directory).
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LogcatLogger { }

package com.facebook.common.diagnostics;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding qualifier for the Boolean that says whether debug logs are written to the log file.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface IsDebugLogsEnabled { }

package com.facebook.device.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding qualifier for the TriState that turns ResourceMonitor's battery polling on (YES only).
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface IsBatteryMonitorEnabled { }

package com.facebook.abtest.qe.service.module;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the service queue whose handler answers SYNC_QE and LOG_TO_QE.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface QuickExperimentQueue {
}

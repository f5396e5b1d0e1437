package com.facebook.dash.launchables.service;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The queue set of the launchables queues: its queues share one thread, so the model operations
 * run one at a time in the order they were started.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface LaunchablesQueueSet {
}

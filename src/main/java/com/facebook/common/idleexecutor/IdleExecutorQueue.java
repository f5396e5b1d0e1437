package com.facebook.common.idleexecutor;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the service queue whose handler answers EXECUTE_WHEN_IDLE.
 */
@BindingAnnotation
@Retention(value = RetentionPolicy.RUNTIME)
public @interface IdleExecutorQueue {
}

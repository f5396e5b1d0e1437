/*
 * Runtime-retained Guice binding annotation with Executor as its target type; it keeps this
 * Executor binding apart from others, such as ImageCacheRequestExecutor's.
 */
package com.facebook.common.executors;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Executor;

@BindingAnnotation
@TargetType(Executor.class)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ImageNetworkRequestExecutor {
}

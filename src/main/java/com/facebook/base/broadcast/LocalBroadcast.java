package com.facebook.base.broadcast;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies the FbBroadcastManager that sends and receives within this process, through LocalBroadcastManager.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LocalBroadcast {
}

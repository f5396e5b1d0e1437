package com.facebook.base.broadcast;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies the FbBroadcastManager that reaches other apps on the device as well as this one.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface CrossFbAppBroadcast {
}

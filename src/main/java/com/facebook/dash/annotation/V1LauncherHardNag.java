/*
 * Runtime-retained Guice qualifier used to key one binding apart from others.
 */
package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface V1LauncherHardNag { }

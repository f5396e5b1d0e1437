/*
 * Guice binding qualifier; runtime retention lets the injector read it when resolving bindings.
 */
package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface AnsibleSilentHomeIntentNux { }

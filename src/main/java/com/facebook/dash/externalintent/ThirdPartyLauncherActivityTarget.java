package com.facebook.dash.externalintent;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The ComponentName of the activity that starts an outside intent for Dash while the keyguard is
 * up.
 */
@Retention(RetentionPolicy.RUNTIME)
@BindingAnnotation
public @interface ThirdPartyLauncherActivityTarget { }

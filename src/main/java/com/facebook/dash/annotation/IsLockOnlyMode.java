package com.facebook.dash.annotation;

import com.google.inject.BindingAnnotation;

/**
 * Whether Dash is operating in Lock Only mode
 */
@BindingAnnotation
public @interface IsLockOnlyMode {}

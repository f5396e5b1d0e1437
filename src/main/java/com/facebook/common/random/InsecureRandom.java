package com.facebook.common.random;

import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Random;

/**
 * Binds a Random that is fast but not fit for security uses.
 */
@TargetType(Random.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface InsecureRandom {
}

package com.facebook.auth.annotations;

import com.facebook.inject.TargetType;
import com.facebook.user.model.User;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the logged-in User, or null when nobody is logged in.
 */
@TargetType(User.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LoggedInUser {
}

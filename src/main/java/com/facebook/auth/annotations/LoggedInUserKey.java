package com.facebook.auth.annotations;

import com.facebook.inject.TargetType;
import com.facebook.user.model.UserKey;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds the UserKey of the logged-in user, or null when nobody is logged in.
 */
@TargetType(UserKey.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LoggedInUserKey {
}

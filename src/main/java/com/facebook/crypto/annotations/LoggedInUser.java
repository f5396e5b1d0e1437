package com.facebook.crypto.annotations;

import com.facebook.crypto.keychain.KeyChain;
import com.facebook.inject.TargetType;
import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies the key chain whose key belongs to the logged-in user's session.
 */
@TargetType(KeyChain.class)
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface LoggedInUser {
}

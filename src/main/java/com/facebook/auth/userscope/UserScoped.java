package com.facebook.auth.userscope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of a binding whose instance belongs to the logged-in user: one for that user, made again
 * after a logout (see UserScope).
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface UserScoped {
}

package com.facebook.common.locale;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding qualifier for the set of language codes (as Locale.getLanguage gives them) that the app is translated into.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface SupportedLanguages { }

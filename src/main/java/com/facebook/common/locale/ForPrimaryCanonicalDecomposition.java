package com.facebook.common.locale;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding qualifier for the Collator of the current locale with PRIMARY strength and canonical decomposition.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ForPrimaryCanonicalDecomposition { }

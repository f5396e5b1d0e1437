package com.facebook.keyguardtype;

import android.content.ContentResolver;

import com.facebook.inject.AbstractProvider;

/**
 * AnnotationProcessor-generated class.
 *
 * Do not manually edit the contents of this class.
 */
public final class PatternKeyguardTypeResolverAutoProvider extends AbstractProvider<PatternKeyguardTypeResolver> {
  @Override
  public PatternKeyguardTypeResolver get() {
    // Uses the ContentResolver binding that KeyguardTypeModule asserts is already installed.
    return new PatternKeyguardTypeResolver(getInstance(ContentResolver.class));
  }

}

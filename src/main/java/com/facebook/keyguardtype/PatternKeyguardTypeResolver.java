/*
 * Reports whether a lock pattern is set by reading an integer from Settings.Secure through the
 * injected ContentResolver.
 */
package com.facebook.keyguardtype;

import android.content.ContentResolver;
import android.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class PatternKeyguardTypeResolver {

  private static final int NO_PATTERN_TYPE = 0;

  private final ContentResolver mContentResolver;

  @Inject
  public PatternKeyguardTypeResolver(ContentResolver contentResolver) {
    mContentResolver = contentResolver;
  }

  public boolean hasPatternConfigured() {
    // A missing setting falls back to NO_PATTERN_TYPE (0), which counts as no pattern, and any
    // nonzero stored value counts as configured.
    return Settings.Secure.getInt(mContentResolver, "lock_pattern_autolock", NO_PATTERN_TYPE)!=0;
  }
}

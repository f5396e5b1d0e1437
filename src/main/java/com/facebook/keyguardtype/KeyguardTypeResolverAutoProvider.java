/*
 * Builds a KeyguardTypeResolver by fetching each of its five collaborators from the injector with
 * getInstance and passing them to the constructor in the constructor's parameter order.
 */
package com.facebook.keyguardtype;

import android.app.KeyguardManager;

import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.inject.AbstractProvider;

/**
 * AnnotationProcessor-generated class.
 *
 * Do not manually edit the contents of this class.
 */
public final class KeyguardTypeResolverAutoProvider extends AbstractProvider<KeyguardTypeResolver> {
  @Override
  public KeyguardTypeResolver get() {
    return new KeyguardTypeResolver(getInstance(KeyguardManager.class), getInstance(PatternKeyguardTypeResolver.class), getInstance(SecureSettingsKeyguardTypeResolver.class), getInstance(LockSettingsServiceKeyguardTypeResolver.class), getInstance(FbErrorReporter.class));
  }

}

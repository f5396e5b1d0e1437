package com.facebook.keyguardtype;

import com.facebook.inject.AbstractProvider;

/**
 * AnnotationProcessor-generated class.
 *
 * Do not manually edit the contents of this class.
 */
public final class LockSettingsServiceKeyguardTypeResolverAutoProvider extends AbstractProvider<LockSettingsServiceKeyguardTypeResolver> {
  @Override
  public LockSettingsServiceKeyguardTypeResolver get() {
    // Receives the same singleton translator that SecureSettingsKeyguardTypeResolver gets.
    return new LockSettingsServiceKeyguardTypeResolver(getInstance(KeyguardTypeFromDevicePolicyManagerPasswordType.class));
  }

}

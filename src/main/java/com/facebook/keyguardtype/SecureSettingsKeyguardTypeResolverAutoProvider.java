package com.facebook.keyguardtype;

import android.content.ContentResolver;

import com.facebook.inject.AbstractProvider;

/**
 * AnnotationProcessor-generated class.
 *
 * Do not manually edit the contents of this class.
 */
public final class SecureSettingsKeyguardTypeResolverAutoProvider extends AbstractProvider<SecureSettingsKeyguardTypeResolver> {
  @Override
  public SecureSettingsKeyguardTypeResolver get() {
    // Shares the singleton translator with the lock settings resolver, which reads the same
    // password type key from another source.
    return new SecureSettingsKeyguardTypeResolver(getInstance(ContentResolver.class), getInstance(KeyguardTypeFromDevicePolicyManagerPasswordType.class));
  }

}

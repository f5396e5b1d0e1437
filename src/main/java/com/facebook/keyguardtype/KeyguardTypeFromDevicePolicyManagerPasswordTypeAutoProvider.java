package com.facebook.keyguardtype;

import com.facebook.inject.AbstractProvider;

/**
 * AnnotationProcessor-generated class.
 *
 * Do not manually edit the contents of this class.
 */
public final class KeyguardTypeFromDevicePolicyManagerPasswordTypeAutoProvider extends AbstractProvider<KeyguardTypeFromDevicePolicyManagerPasswordType> {
  @Override
  public KeyguardTypeFromDevicePolicyManagerPasswordType get() {
    return new KeyguardTypeFromDevicePolicyManagerPasswordType();
  }

}

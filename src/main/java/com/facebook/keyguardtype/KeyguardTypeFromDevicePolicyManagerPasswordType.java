package com.facebook.keyguardtype;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Translates password types (such as `PASSWORD_QUALITY_BIOMETRIC_WEAK`) to
 * keyguard types (such as `KeyguardType.BIOMETRIC_WITH_UNKNOWN_BACKUP`).
 */
@Singleton
public class KeyguardTypeFromDevicePolicyManagerPasswordType {

  /**
   * Shared, immutable lookup table. A quality value with no entry here has no keyguard type.
   */
  private static final Map<Integer, KeyguardType> sPasswordQualityToKeyguardType;
  static {
    // Keys are DevicePolicyManager.PASSWORD_QUALITY_* values
    sPasswordQualityToKeyguardType = ImmutableMap.<Integer, KeyguardType>builder()
        .put(262144, KeyguardType.ALPHABETIC)
        .put(131072, KeyguardType.NUMERIC)
        .put(327680, KeyguardType.ALPHANUMERIC)
        .put(65536, KeyguardType.AOSP_NONE)
        .put(32768, KeyguardType.BIOMETRIC_WITH_UNKNOWN_BACKUP)
        .put(393216, KeyguardType.COMPLEX)
        .put(0, KeyguardType.UNSPECIFIED_PROBABLY_OEM_INSECURE)
        .build();
  }

  @Inject
  public KeyguardTypeFromDevicePolicyManagerPasswordType() {
  }

  @Nullable
  public KeyguardType translateToKeyguardType(int passwordType) {
    // Returns null for any unmapped value, including the -1 both resolvers use when no password
    // type could be read, so callers must handle null.
    return sPasswordQualityToKeyguardType.get(passwordType);
  }
}

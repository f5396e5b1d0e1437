/*
 * Maps DevicePolicyManager password-quality integers to KeyguardType values through one static
 * immutable table built at class load. The injected instance holds no state of its own and only
 * performs lookups against that shared table.
 */
package com.facebook.keyguardtype;

import android.app.admin.DevicePolicyManager;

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

  private static final Map<Integer, KeyguardType> sPasswordQualityToKeyguardType;
  static {
    // ImmutableMap's builder rejects duplicate keys when build runs, so each quality constant may
    // appear only once.
    sPasswordQualityToKeyguardType = ImmutableMap.<Integer, KeyguardType>builder()
        .put(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC, KeyguardType.ALPHABETIC)
        .put(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, KeyguardType.NUMERIC)
        .put(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, KeyguardType.ALPHANUMERIC)
        .put(DevicePolicyManager.PASSWORD_QUALITY_SOMETHING, KeyguardType.AOSP_NONE)
        .put(DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK,
            KeyguardType.BIOMETRIC_WITH_UNKNOWN_BACKUP)
        .put(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX, KeyguardType.COMPLEX)
        .put(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED,
            KeyguardType.UNSPECIFIED_PROBABLY_OEM_INSECURE)
        .build();
  }

  @Inject
  public KeyguardTypeFromDevicePolicyManagerPasswordType() {
  }

  @Nullable
  public KeyguardType translateToKeyguardType(int passwordType) {
    // The int is boxed to an Integer key, and any value that is not one of the seven keys, such as
    // the resolvers' -1 for a missing type, yields null.
    return sPasswordQualityToKeyguardType.get(passwordType);
  }
}

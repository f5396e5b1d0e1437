/*
 * Reads the stored password type from Settings.Secure and translates it to a KeyguardType through
 * the shared mapping, but only on releases before API 16. From API 16 on it returns null, so
 * KeyguardTypeResolver falls through to the lock settings service.
 */
package com.facebook.keyguardtype;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Resolve keyguard types from `Settings.Secure`; only used below API level 16.
 */
@Singleton
class SecureSettingsKeyguardTypeResolver {

  private static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";
  private static final int NO_PASSWORD_TYPE = -1;

  private final ContentResolver mContentResolver;
  private final KeyguardTypeFromDevicePolicyManagerPasswordType
      mKeyguardTypeFromDevicePolicyManagerPasswordType;

  @Inject
  public SecureSettingsKeyguardTypeResolver(
      ContentResolver contentResolver,
      KeyguardTypeFromDevicePolicyManagerPasswordType keyguardTypeFromDevicePolicyManagerPasswordType) {
    mContentResolver = contentResolver;
    mKeyguardTypeFromDevicePolicyManagerPasswordType =
        keyguardTypeFromDevicePolicyManagerPasswordType;
  }

  @Nullable
  public KeyguardType getKeyguardType() {
    // A null result here is the caller's cue to try its fallback, not an error.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        ? null
        : mKeyguardTypeFromDevicePolicyManagerPasswordType.translateToKeyguardType(
            getPasswordType());
  }

  private int getPasswordType() {
    // When the key is absent, the default -1 comes back. -1 has no entry in the quality mapping,
    // so getKeyguardType yields null and the caller falls back.
    return Settings.Secure.getInt(mContentResolver, PASSWORD_TYPE_KEY, NO_PASSWORD_TYPE);
  }
}

/*
 * Works out the device's lock-screen type by combining several sources in a fixed order. It takes
 * a password type from Secure settings or, failing that, from the lock settings service. A
 * configured pattern then refines that type, and finally the result is checked against
 * KeyguardManager's own secure flag. getKeyguardType is the only public entry, and the private
 * helpers share only the injected collaborators.
 */
package com.facebook.keyguardtype;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.os.Build;

import com.facebook.common.errorreporting.FbErrorReporter;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class KeyguardTypeResolver {

  private static final Class TAG = KeyguardTypeResolver.class;

  private final KeyguardManager mKeyguardManager;
  private final PatternKeyguardTypeResolver mPatternKeyguardTypeResolver;
  private final SecureSettingsKeyguardTypeResolver mSecureSettingsKeyguardTypeResolver;
  private final LockSettingsServiceKeyguardTypeResolver mLockSettingsServiceKeyguardTypeResolver;
  private final FbErrorReporter mFbErrorReporter;

  @Inject
  public KeyguardTypeResolver(
      KeyguardManager keyguardManager,
      PatternKeyguardTypeResolver patternKeyguardTypeResolver,
      SecureSettingsKeyguardTypeResolver secureSettingsKeyguardTypeResolver,
      LockSettingsServiceKeyguardTypeResolver lockSettingsServiceKeyguardTypeResolver,
      FbErrorReporter fbErrorReporter) {
    mKeyguardManager = keyguardManager;
    mPatternKeyguardTypeResolver = patternKeyguardTypeResolver;
    mSecureSettingsKeyguardTypeResolver = secureSettingsKeyguardTypeResolver;
    mLockSettingsServiceKeyguardTypeResolver = lockSettingsServiceKeyguardTypeResolver;
    mFbErrorReporter = fbErrorReporter;
  }

  public KeyguardType getKeyguardType() {
    KeyguardType detectedKeyguardType = getDetectedKeyguardType();
    // KeyguardManager.isKeyguardSecure exists only from API 16, so older releases return the
    // detected type without the secureness check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      detectedKeyguardType = adjustKeyguardTypeToMatchKnownSecureness(detectedKeyguardType);
    }
    return detectedKeyguardType;
  }

  private KeyguardType adjustKeyguardTypeToMatchKnownSecureness(KeyguardType keyguardType) {
    boolean isKeyguardSecure;
    try {
      isKeyguardSecure = isKeyguardSecure();
    } catch (Throwable t) {
      // A failure to query secureness is reported rather than rethrown, and the unadjusted type is
      // returned so the caller still gets a value.
      mFbErrorReporter.softReport(
          TAG.getSimpleName() + "_isKeyguardSecure_exception",
          "Failed to detect keyguard secureness, keyguardType=" + keyguardType,
          t);
      return keyguardType;
    }
    // Only the secure/insecure split is compared. For example, a detected type whose isSecure is
    // false on a device reported secure becomes UNKNOWN_SECURE, and the specific type is lost.
    if (isKeyguardSecure != keyguardType.isSecure()) {
      // There is a mismatch we should resolve:
      if (isKeyguardSecure) {
        keyguardType = KeyguardType.UNKNOWN_SECURE;
      } else {
        keyguardType = KeyguardType.UNKNOWN_INSECURE;
      }
    }
    return keyguardType;
  }

  @TargetApi(16)
  private boolean isKeyguardSecure() {
    return mKeyguardManager.isKeyguardSecure();
  }

  private KeyguardType getDetectedKeyguardType() {
    KeyguardType primaryKeyguardType = getPrimaryKeyguardType();
    if (mPatternKeyguardTypeResolver.hasPatternConfigured()) {
      primaryKeyguardType = getKeyguardTypeWithCombinedPattern(primaryKeyguardType);
    }
    return primaryKeyguardType;
  }

  private KeyguardType getPrimaryKeyguardType() {
    KeyguardType keyguardType = mSecureSettingsKeyguardTypeResolver.getKeyguardType();
    if (keyguardType == null) {
      keyguardType = mLockSettingsServiceKeyguardTypeResolver.getKeyguardType();
      // Secure settings are tried first and the lock settings service only when they give null. If
      // both give null the result is DETECTION_FAILED, so this method never returns null.
      keyguardType = keyguardType != null ? keyguardType : KeyguardType.DETECTION_FAILED;
    }
    return keyguardType;
  }

  private KeyguardType getKeyguardTypeWithCombinedPattern(KeyguardType primaryKeyguardType) {
    if (primaryKeyguardType == KeyguardType.BIOMETRIC_WITH_UNKNOWN_BACKUP) {
      primaryKeyguardType = KeyguardType.BIOMETRIC_WITH_PATTERN_BACKUP;
    } else if (primaryKeyguardType.isInsecure()) {
      primaryKeyguardType = KeyguardType.PATTERN;
    }
    // Any other secure type is kept as it is
    return primaryKeyguardType;
  }
}

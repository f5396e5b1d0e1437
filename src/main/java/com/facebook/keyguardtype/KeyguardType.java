package com.facebook.keyguardtype;

/**
 * The kinds of lock screen a device may have, each secure, insecure, or of unknown secureness
 * (when detection failed).
 */
public enum KeyguardType {
  ALPHABETIC(Secureness.SECURE),
  NUMERIC(Secureness.SECURE),
  ALPHANUMERIC(Secureness.SECURE),
  COMPLEX(Secureness.SECURE),
  PATTERN(Secureness.SECURE),
  BIOMETRIC_WITH_UNKNOWN_BACKUP(Secureness.SECURE),
  BIOMETRIC_WITH_PATTERN_BACKUP(Secureness.SECURE),
  UNKNOWN_SECURE(Secureness.SECURE),
  AOSP_NONE(Secureness.INSECURE),
  UNSPECIFIED_PROBABLY_OEM_INSECURE(Secureness.INSECURE),
  UNKNOWN_INSECURE(Secureness.INSECURE),
  DETECTION_FAILED(Secureness.UNKNOWN);

  private enum Secureness {
    SECURE,
    INSECURE,
    UNKNOWN
  }

  private final Secureness mSecureness;

  KeyguardType(Secureness secureness) {
    mSecureness = secureness;
  }

  public boolean isSecure() {
    return mSecureness == Secureness.SECURE;
  }

  public boolean isInsecure() {
    return mSecureness == Secureness.INSECURE;
  }
}

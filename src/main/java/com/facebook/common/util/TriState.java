package com.facebook.common.util;

/**
 * A boolean that may not be known yet.
 */
public enum TriState {
  YES,
  NO,
  UNSET;

  public static TriState valueOf(boolean value) {
    return value ? YES : NO;
  }

  public boolean isSet() {
    return this != UNSET;
  }

  /**
   * Throws IllegalStateException when UNSET.
   */
  public boolean asBoolean() {
    switch (this) {
      case YES:
        return true;
      case NO:
        return false;
      default:
        throw new IllegalStateException("No boolean equivalent for UNSET");
    }
  }

  public boolean asBoolean(boolean defaultValue) {
    return isSet() ? asBoolean() : defaultValue;
  }
}

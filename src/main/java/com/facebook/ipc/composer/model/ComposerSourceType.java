package com.facebook.ipc.composer.model;

/**
 * Where the composer, or a picker it opens, was started from. Only UNKNOWN is named so far.
 */
public enum ComposerSourceType {
  UNKNOWN;

  /**
   * The value of the name, or defaultValue for null or an unknown name.
   */
  public static ComposerSourceType fromString(String name, ComposerSourceType defaultValue) {
    for (ComposerSourceType value : values()) {
      if (value.name().equals(name)) {
        return value;
      }
    }
    return defaultValue;
  }
}

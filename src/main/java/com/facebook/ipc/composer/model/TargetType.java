package com.facebook.ipc.composer.model;

/**
 * What a post or an upload is aimed at. Only OTHER is named so far.
 */
public enum TargetType {
  OTHER;

  /**
   * The value of the name, or defaultValue for null or an unknown name.
   */
  public static TargetType fromString(String name, TargetType defaultValue) {
    for (TargetType value : values()) {
      if (value.name().equals(name)) {
        return value;
      }
    }
    return defaultValue;
  }
}

/*
 * Parses a process name once into its full and short private forms. Equality, hashing and toString
 * go by the full name alone, so two instances built from the same string are equal.
 */
package com.facebook.common.process;

import com.google.common.base.Objects;

import javax.annotation.Nullable;

/**
 * The name of an app process: the full name, and the private name after the colon ("" for the
 * app's default process, null when the name is unknown).
 */
public class ProcessName {
  private final @Nullable String mFullName;
  private final @Nullable String mShortPrivateName;

  private ProcessName(@Nullable String fullName, @Nullable String shortPrivateName) {
    mFullName = fullName;
    mShortPrivateName = shortPrivateName;
  }

  public static ProcessName fromString(@Nullable String fullName) {
    if (fullName == null) {
      return new ProcessName(null, null);
    }
    // For example "com.app:push" gives the private name "push", while "com.app" has no colon and
    // gives "", which isDefaultProcess treats as the default process.
    int colon = fullName.indexOf(':');
    return new ProcessName(fullName, colon < 0 ? "" : fullName.substring(colon + 1));
  }

  @Nullable
  public String getFullName() {
    return mFullName;
  }

  @Nullable
  public String getShortPrivateName() {
    return mShortPrivateName;
  }

  /**
   * Never returns null: "<unknown>" when the name was null and "<default>" for the empty private
   * name.
   */
  public String getShortNameForDiagnostics() {
    if (mShortPrivateName == null) {
      return "<unknown>";
    }
    return mShortPrivateName.length() == 0 ? "<default>" : mShortPrivateName;
  }

  public boolean isDefaultProcess() {
    return "".equals(mShortPrivateName);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ProcessName &&
        Objects.equal(mFullName, ((ProcessName) other).mFullName);
  }

  @Override
  public int hashCode() {
    return mFullName == null ? 0 : mFullName.hashCode();
  }

  @Override
  public String toString() {
    return mFullName == null ? "<unknown>" : mFullName;
  }
}

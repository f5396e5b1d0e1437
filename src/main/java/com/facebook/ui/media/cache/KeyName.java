/*
 * Value wrapper for a cache entry's name, built from a file name without its extension; two
 * instances are equal only when their classes match exactly and their names are equal.
 */
package com.facebook.ui.media.cache;

import com.google.common.base.Objects;

public class KeyName {
  public final String name;

  KeyName(final String name) {
    this.name = name;
  }

  public static KeyName fromFileName(final String nameWithoutExtension) {
    return new KeyName(nameWithoutExtension);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!obj.getClass().equals(getClass())) {
      return false;
    }
    KeyName other = (KeyName) obj;
    return Objects.equal(name, other.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}

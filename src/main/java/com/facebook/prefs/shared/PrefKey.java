package com.facebook.prefs.shared;

import com.google.common.base.Preconditions;

/**
 * The key of a value in FbSharedPreferences. Keys form a path: extend() appends to this key, so a
 * prefix key ending in "/" groups the keys made from it.
 */
public class PrefKey {
  private final String mKey;

  public PrefKey(String key) {
    mKey = Preconditions.checkNotNull(key);
  }

  public PrefKey extend(String suffix) {
    return new PrefKey(mKey + suffix);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PrefKey && mKey.equals(((PrefKey) o).mKey);
  }

  @Override
  public int hashCode() {
    return mKey.hashCode();
  }

  @Override
  public String toString() {
    return mKey;
  }
}

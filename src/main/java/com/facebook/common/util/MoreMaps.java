package com.facebook.common.util;

import com.google.common.base.Joiner;

import java.util.Map;

/**
 * Map helpers.
 */
public class MoreMaps {
  private MoreMaps() {
  }

  /**
   * The entries as "key=value" joined with ", ", in the map's iteration order; "null" stands for a
   * null key or value.
   */
  public static String toString(Map<?, ?> map) {
    return Joiner.on(", ").withKeyValueSeparator("=").useForNull("null").join(map);
  }
}

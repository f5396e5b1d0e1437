package com.facebook.cache;

/**
 * How much a memory cache is worth keeping; lower priorities are trimmed first.
 */
public enum CachePriority {
  LOW,
  MEDIUM,
  HIGH,
}

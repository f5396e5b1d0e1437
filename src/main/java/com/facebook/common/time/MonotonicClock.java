package com.facebook.common.time;

/**
 * A clock that never goes backwards, for measuring intervals.
 */
public interface MonotonicClock {
  /**
   * Milliseconds from a fixed but arbitrary origin.
   */
  long now();
}

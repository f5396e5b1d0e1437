package com.facebook.common.time;

/**
 * Milliseconds since boot, counting time spent asleep.
 */
public class RealtimeSinceBootClock implements MonotonicClock {
  @Override
  public long now() {
    return android.os.SystemClock.elapsedRealtime();
  }
}

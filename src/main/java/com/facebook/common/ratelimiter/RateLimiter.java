package com.facebook.common.ratelimiter;

import com.facebook.common.time.Clock;

import java.util.ArrayDeque;

/**
 * Allows at most a number of takes in any window of the given length.
 */
public class RateLimiter {
  private final Clock mClock;
  private final int mMaxTakes;
  private final long mWindowMs;
  private final ArrayDeque<Long> mTakeTimes = new ArrayDeque<Long>();

  public RateLimiter(Clock clock, int maxTakes, long windowMs) {
    mClock = clock;
    mMaxTakes = maxTakes;
    mWindowMs = windowMs;
  }

  /**
   * True, and counted, when fewer than the maximum were taken in the last window.
   */
  public synchronized boolean take() {
    long now = mClock.now();
    if (!mTakeTimes.isEmpty() && mTakeTimes.peekLast() > now) {
      mTakeTimes.clear();
    }
    while (!mTakeTimes.isEmpty() && mTakeTimes.peekFirst() <= now - mWindowMs) {
      mTakeTimes.pollFirst();
    }
    if (mTakeTimes.size() >= mMaxTakes) {
      return false;
    }
    mTakeTimes.addLast(now);
    return true;
  }
}

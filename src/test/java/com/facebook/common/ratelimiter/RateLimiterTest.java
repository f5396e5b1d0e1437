package com.facebook.common.ratelimiter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.common.time.Clock;

import org.junit.Test;

public class RateLimiterTest {
  private long mNow = 10000;

  @Test
  public void atMostMaxTakesInAnyWindow() {
    RateLimiter limiter = new RateLimiter(new Clock() {
      @Override
      public long now() {
        return mNow;
      }
    }, 2, 1000);

    assertTrue(limiter.take());
    mNow += 500;
    assertTrue(limiter.take());
    assertFalse(limiter.take());

    // A refused take is not counted; the first take leaves the window 1000 ms after it was made.
    mNow = 10999;
    assertFalse(limiter.take());
    mNow = 11000;
    assertTrue(limiter.take());
    assertFalse(limiter.take());
    mNow = 11500;
    assertTrue(limiter.take());

    // After the clock is set back, takes stamped in its future block nothing.
    mNow = 5000;
    assertTrue(limiter.take());
  }
}

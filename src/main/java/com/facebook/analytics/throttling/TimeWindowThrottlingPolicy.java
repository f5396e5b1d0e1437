package com.facebook.analytics.throttling;

import com.facebook.common.time.Clock;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lets one thing of a kind through per time window, such as one report of the same error a minute.
 */
@Singleton
public class TimeWindowThrottlingPolicy {
  private final Clock mClock;
  private final Map<String, Long> mLastAllowedTimes = Maps.newHashMap();

  @Inject
  public TimeWindowThrottlingPolicy(Clock clock) {
    mClock = clock;
  }

  /**
   * True when nothing of this key was let through within the last windowMs; the window of the
   * key then starts now.
   */
  public synchronized boolean isAllowed(String key, long windowMs) {
    long now = mClock.now();
    Long lastAllowedTime = mLastAllowedTimes.get(key);
    if (lastAllowedTime != null && now - lastAllowedTime < windowMs) {
      return false;
    }
    mLastAllowedTimes.put(key, now);
    return true;
  }
}

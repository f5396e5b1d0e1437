package com.facebook.debug.log;

import com.facebook.common.ratelimiter.RateLimiter;
import com.facebook.common.time.SystemClock;

/**
 * Token-based rate limiting for error reports sent by WTF ("what a terrible failure") calls.
 * Each token allows at most MAX_ACRA_REPORTS_PER_HOUR reports per hour.
 */
public final class WtfToken {

  private static final int MAX_ACRA_REPORTS_PER_HOUR = 2;

  /**
   * An instance field, so each token has its own budget of two reports per hour. Callers sharing a
   * token share that budget, and FbLogImpl's global limit still applies on top.
   */
  private final RateLimiter acraRateLimiter =
      new RateLimiter(SystemClock.get(), MAX_ACRA_REPORTS_PER_HOUR, 60 * 60 * 1000);

  public boolean checkCanSendReport() {
    return acraRateLimiter.take();
  }
}

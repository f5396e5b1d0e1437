package com.facebook.http.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * How long the last image fetch waited in its executor's queue. It is handed to one request only:
 * reading it clears it.
 */
public class FetchImageExecutorQueueTime {
  private static final long UNSET = -1;

  private final AtomicLong mQueueTime = new AtomicLong(UNSET);

  public boolean isSet() {
    return mQueueTime.get() != UNSET;
  }

  public long getAndReset() {
    return mQueueTime.getAndSet(UNSET);
  }
}

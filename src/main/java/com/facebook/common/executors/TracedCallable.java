/*
 * Wraps a Callable so each call is timed with the given monotonic clock and the elapsed time is
 * logged verbosely under the tag. The label defaults to the wrapped class's name and can be
 * replaced with setName() before calling.
 */
package com.facebook.common.executors;

import com.facebook.common.time.MonotonicClock;
import com.facebook.debug.log.BLog;

import java.util.concurrent.Callable;

/**
 * Calls a Callable and logs, under its name, how long the call took.
 */
public class TracedCallable<T> implements Callable<T> {
  private final Callable<T> mCallable;
  private final Class<?> mTag;
  private final MonotonicClock mClock;
  private String mName;

  private TracedCallable(Callable<T> callable, Class<?> tag, MonotonicClock clock) {
    mCallable = callable;
    mTag = tag;
    mClock = clock;
    mName = callable.getClass().getName();
  }

  public static <T> TracedCallable<T> create(
      Callable<T> callable, Class<?> tag, MonotonicClock clock) {
    return new TracedCallable<T>(callable, tag, clock);
  }

  public void setName(String name) {
    mName = name;
  }

  @Override
  public T call() throws Exception {
    long startMs = mClock.now();
    try {
      return mCallable.call();
    } finally {
      // In finally, so the time is logged whether the call returns or throws; e.g. readings 1000
      // and 1250 log 250 ms.
      BLog.v(mTag, "%s took %d ms", mName, mClock.now() - startMs);
    }
  }
}

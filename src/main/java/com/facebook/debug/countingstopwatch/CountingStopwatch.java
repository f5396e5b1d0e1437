package com.facebook.debug.countingstopwatch;

import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Class to measure elapsed time for a (series) event(s). Useful to see how long your code runs
 * and how frequently the code is run.
 *
 * Calling a sequence of #start(), #stop() pairs accounts for a single event.
 */
@ThreadSafe
public class CountingStopwatch {

  /**
   * Each thread has its own Stopwatch, so start()/stop() pairs on different threads never share a
   * running interval. Only the count and total are shared.
   */
  private final ThreadLocal<Stopwatch> mStopwatch = new ThreadLocal<Stopwatch>() {
    @Override
    protected Stopwatch initialValue() {
      return new Stopwatch();
    }
  };

  private final AtomicLong mCount = new AtomicLong();
  private final AtomicLong mTotalNanos = new AtomicLong();

  /** @see com.google.common.base.Stopwatch#start() */
  public CountingStopwatch start() {
    mStopwatch.get().start();
    return this;
  }

  /** @see com.google.common.base.Stopwatch#stop() */
  public CountingStopwatch stop() {
    // The count goes up before the stopwatch is stopped. If this thread's stopwatch is not
    // running, Guava throws and the count is left one higher with no time added.
    mCount.incrementAndGet();
    mTotalNanos.addAndGet(mStopwatch.get().stop().elapsedTime(TimeUnit.NANOSECONDS));
    mStopwatch.get().reset();
    return this;
  }

  /** Clears the count and the total time. */
  public CountingStopwatch reset() {
    // The two fields are cleared one after the other, so a concurrent stop() can land between
    // them. Per-thread stopwatches are not touched.
    mCount.set(0);
    mTotalNanos.set(0);
    return this;
  }


  /** @see com.google.common.base.Stopwatch#elapsedTime(java.util.concurrent.TimeUnit) */
  public long threadElapsedTime(TimeUnit desiredUnit) {
    return mStopwatch.get().elapsedTime(desiredUnit);
  }

  /** Elapsed nanos of the calling thread's stopwatch. */
  public long threadElapsedNanos() {
    return mStopwatch.get().elapsedTime(TimeUnit.NANOSECONDS);
  }

  /** @see com.google.common.base.Stopwatch#elapsedMillis() */
  public long threadElapsedMillis() {
    return mStopwatch.get().elapsedMillis();
  }

  /** Number of times #stop() was called since last reset. */
  public long getCount() {
    return mCount.get();
  }

  /** Average of millis between #start() and #stop(). Averaged across count. */
  public double avgMillis() {
    // With a count of 0 this is 0.0 / 0, which is NaN. totalMillis() truncates first: 1,999,999 ns
    // becomes 1 ms.
    return (double) totalMillis() / getCount();
  }

  /** Average of nanos between #start() and #stop(). Averaged across count. */
  public double avgNanos() {
    return (double) totalNanos() / getCount();
  }

  /** Total lapsed millis. Sum of all individual event durations. */
  public long totalMillis() {
    return totalTime(TimeUnit.MILLISECONDS);
  }

  /** Total lapsed nanos. Sum of all individual event durations. */
  public long totalNanos() {
    return mTotalNanos.get();
  }

  /** Total lapsed time in the given timeunit. Sum of all individual event durations. */
  public long totalTime(TimeUnit desiredUnit) {
    // TimeUnit.convert truncates, so 1,999,999 ns in MILLISECONDS gives 1.
    return desiredUnit.convert(mTotalNanos.get(), TimeUnit.NANOSECONDS);
  }

  /**
   * Returns a human-readable string representation of the Stopwatch.
   */
  @Override
  public String toString() {
    return toString(4); // 4 significant digits
  }

  /**
   * Returns a human-readable string representation of the Stopwatch.
   */
  public String toString(int significantDigits) {
    long nanos = totalNanos();
    TimeUnit unit = chooseUnit(nanos);
    // Example: 1,500,000,000 ns picks SECONDS and gives 1.5.
    double value = (double) nanos / TimeUnit.NANOSECONDS.convert(1, unit);

    double avgNanos = avgNanos();
    // The cast truncates the average, and a NaN average casts to 0, which picks NANOSECONDS.
    TimeUnit avgUnit = chooseUnit((long) avgNanos);
    double avgValue = avgNanos / TimeUnit.NANOSECONDS.convert(1, avgUnit);

    // %g applies significant digits, not decimals: 1.23456 with 4 prints 1.235.
    return String.format(
        "total: %." + significantDigits + "g %s, avg: %." + significantDigits + "g %s, count: %d",
        value,
        abbreviate(unit),
        avgValue,
        abbreviate(avgUnit),
        mCount.get());
  }

  /**
   * Choose the largest TimeUnit in which the given nanos amount to at least one unit.
   */
  public static TimeUnit chooseUnit(long nanos) {
    // Tested from largest unit to smallest. 999,999 ns falls through to MICROSECONDS, and zero or
    // negative nanos end at NANOSECONDS.
    if (TimeUnit.SECONDS.convert(nanos, TimeUnit.NANOSECONDS) > 0) {
      return TimeUnit.SECONDS;
    }
    if (TimeUnit.MILLISECONDS.convert(nanos, TimeUnit.NANOSECONDS) > 0) {
      return TimeUnit.MILLISECONDS;
    }
    if (TimeUnit.MICROSECONDS.convert(nanos, TimeUnit.NANOSECONDS) > 0) {
      return TimeUnit.MICROSECONDS;
    }
    return TimeUnit.NANOSECONDS;
  }

  /**
   * Short symbol for the given TimeUnit.
   */
  public static String abbreviate(TimeUnit unit) {
    switch (unit) {
      case NANOSECONDS:
        return "ns";
      case MICROSECONDS:
        return "us";
      case MILLISECONDS:
        return "ms";
      case SECONDS:
        return "s";
      default:
        // Only the four units that chooseUnit can return are mapped.
        throw new AssertionError();
    }
  }
}

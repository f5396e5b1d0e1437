/*
 * Runs tasks on the thread of the Handler it wraps: execute() posts at once, while the schedule
 * methods wrap the task in a HandlerScheduledFuture posted with postAtTime for an uptime-based due
 * time. A periodic future posts itself again from its own run(), and cancel() removes its pending
 * post.
 */
package com.facebook.common.executors;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.common.primitives.Longs;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * An executor that runs its tasks on a Handler's thread, in the order they were posted; scheduled
 * tasks are posted for the uptime at which they are due.
 */
public class HandlerExecutorServiceImpl
    extends AbstractListeningExecutorService implements HandlerExecutorService {

  private final Handler mHandler;

  public HandlerExecutorServiceImpl(Handler handler) {
    mHandler = handler;
  }

  @Override
  public void execute(Runnable command) {
    mHandler.post(command);
  }

  @Override
  public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
    // Executors.callable adapts the Runnable so both schedule forms share one path; the future's
    // value is null.
    return schedule(Executors.callable(command), delay, unit);
  }

  @Override
  public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
    // The due time is in SystemClock uptime, the clock postAtTime uses; a period of 0 marks a
    // one-shot task.
    HandlerScheduledFuture<V> future = new HandlerScheduledFuture<V>(
        callable,
        SystemClock.uptimeMillis() + unit.toMillis(delay),
        0);
    mHandler.postAtTime(future, future.mTimeMs);
    return future;
  }

  @Override
  public ScheduledFuture<?> scheduleAtFixedRate(
      Runnable command, long initialDelay, long period, TimeUnit unit) {
    return schedulePeriodic(command, initialDelay, unit.toMillis(period), unit);
  }

  @Override
  public ScheduledFuture<?> scheduleWithFixedDelay(
      Runnable command, long initialDelay, long delay, TimeUnit unit) {
    // A negative period marks a delay counted from the end of each run.
    return schedulePeriodic(command, initialDelay, -unit.toMillis(delay), unit);
  }

  private ScheduledFuture<?> schedulePeriodic(
      Runnable command, long initialDelay, long periodMs, TimeUnit unit) {
    // A zero period or delay is rejected, since 0 is the one-shot marker and carries no sign to
    // tell the two periodic kinds apart.
    if (periodMs == 0) {
      throw new IllegalArgumentException("The period must not be zero");
    }
    HandlerScheduledFuture<Object> future = new HandlerScheduledFuture<Object>(
        Executors.callable(command),
        SystemClock.uptimeMillis() + unit.toMillis(initialDelay),
        periodMs);
    mHandler.postAtTime(future, future.mTimeMs);
    return future;
  }

  @Override
  public boolean isHandlerThread() {
    return Looper.myLooper() == mHandler.getLooper();
  }

  @Override
  public void quit() {
    mHandler.getLooper().quit();
  }

  /**
   * A task posted to the handler for a given uptime; a periodic one posts itself again after each
   * run that ends normally, and cancel() takes it off the handler.
   */
  private class HandlerScheduledFuture<V> extends FutureTask<V> implements ScheduledFuture<V> {
    private final long mPeriodMs;
    /**
     * Volatile, as getDelay may read it on other threads while run() updates it on the handler's
     * thread.
     */
    private volatile long mTimeMs;

    HandlerScheduledFuture(Callable<V> callable, long timeMs, long periodMs) {
      super(callable);
      mTimeMs = timeMs;
      mPeriodMs = periodMs;
    }

    @Override
    public void run() {
      if (mPeriodMs == 0) {
        super.run();
      } else if (runAndReset()) {
        // Fixed rate counts from the previous due time, so a late run keeps the schedule: due 1000
        // with period 100 gives 1100. Fixed delay counts from now: a run ending at 1250 with
        // periodMs -100 gives 1350.
        mTimeMs = mPeriodMs > 0 ? mTimeMs + mPeriodMs : SystemClock.uptimeMillis() - mPeriodMs;
        mHandler.postAtTime(this, mTimeMs);
      }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      boolean cancelled = super.cancel(mayInterruptIfRunning);
      if (cancelled) {
        // Takes the pending post off the handler so a cancelled future is not run later.
        mHandler.removeCallbacks(this);
      }
      return cancelled;
    }

    @Override
    public long getDelay(TimeUnit unit) {
      // Negative once the due time has passed.
      return unit.convert(mTimeMs - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
      return Longs.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
    }
  }
}

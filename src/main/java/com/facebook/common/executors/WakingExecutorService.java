package com.facebook.common.executors;

import android.os.Handler;
import android.os.PowerManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A UI-thread executor that keeps the CPU awake until the work given to it is due: each task
 * takes a partial wake lock for its delay plus a margin, which the lock drops by itself.
 */
public class WakingExecutorService extends HandlerExecutorServiceImpl
    implements FbListeningScheduledExecutorService {

  private static final String WAKE_LOCK_TAG = "WakingExecutorService";

  /**
   * How long past its due time a task keeps the CPU awake to get run.
   */
  private static final long WAKE_MARGIN_MS = 1000;

  private final PowerManager.WakeLock mWakeLock;

  public WakingExecutorService(PowerManager powerManager, Handler handler) {
    super(handler);
    mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
  }

  @Override
  public void execute(Runnable command) {
    stayAwake(0, TimeUnit.MILLISECONDS);
    super.execute(command);
  }

  @Override
  public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
    stayAwake(delay, unit);
    return super.schedule(command, delay, unit);
  }

  @Override
  public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
    stayAwake(delay, unit);
    return super.schedule(callable, delay, unit);
  }

  @Override
  public ScheduledFuture<?> scheduleAtFixedRate(
      Runnable command, long initialDelay, long period, TimeUnit unit) {
    stayAwake(initialDelay, unit);
    return super.scheduleAtFixedRate(command, initialDelay, period, unit);
  }

  @Override
  public ScheduledFuture<?> scheduleWithFixedDelay(
      Runnable command, long initialDelay, long delay, TimeUnit unit) {
    stayAwake(initialDelay, unit);
    return super.scheduleWithFixedDelay(command, initialDelay, delay, unit);
  }

  private void stayAwake(long delay, TimeUnit unit) {
    mWakeLock.acquire(unit.toMillis(delay) + WAKE_MARGIN_MS);
  }
}

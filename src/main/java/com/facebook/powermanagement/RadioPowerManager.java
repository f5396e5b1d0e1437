package com.facebook.powermanagement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.base.broadcast.CrossFbAppBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.executors.ForUiThreadWakeup;
import com.facebook.common.hardware.FbNetworkManager;
import com.facebook.common.time.Clock;
import com.facebook.content.ActionReceiver;
import com.facebook.content.BroadcastReceiverLike;
import com.facebook.content.DynamicSecureBroadcastReceiver;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.PriorityQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class allows the sending of Runnable objects that will be executed based
 * on the radio state of the device. The Runnable objects are submitted to the
 * injected ScheduledExecutorService. The following rules hold:
 *
 * - If the device is connected over WiFi, the Runnable being sent is executed immediately.
 * - Otherwise, the queued Runnable objects will be executed, earliest deadline first, if:
 *     - The network becomes connected.
 *     - The earliest delayed time expires.
 *     - Another Fb app reports network activity.
 *
 * Thread-safe
 */
@ThreadSafe
@Singleton
public class RadioPowerManager {
  /**
   * A PriorityQueue containing all the callbacks that we need to schedule. It is priority
   * sorted on the latestExecuteTimeMs.
   */
  private final PriorityQueue<RunnableNode> mPrioritizedRunnables =
      new PriorityQueue<RunnableNode>();

  private final LocalBroadcastManager mLocalBroadcastManager;
  private final ScheduledExecutorService mScheduler;
  private final FbNetworkManager mFbNetworkManager;
  private FbBroadcastManager mCrossFbAppBroadcastManager;
  private final Clock mClock;

  /**
   * Non-null only while a timeout is pending. setScheduledFuture requires it to be null, and
   * onTimeout clears it. Guarded by this.
   */
  private ScheduledFuture mScheduledFuture;

  /**
   * Built anew each time the queue goes from empty to non-empty, and unregistered when the queue
   * is drained.
   */
  private FbBroadcastManager.SelfRegistrableReceiver mCrossFbAppReceiver;

  @Inject
  public RadioPowerManager(
      LocalBroadcastManager localBroadcastManager,
      @ForUiThreadWakeup ScheduledExecutorService scheduler,
      FbNetworkManager fbNetworkManager,
      @CrossFbAppBroadcast FbBroadcastManager crossFbAppBroadcastManager,
      Clock clock) {
    mLocalBroadcastManager = localBroadcastManager;
    mScheduler = scheduler;
    mFbNetworkManager = fbNetworkManager;
    mCrossFbAppBroadcastManager = crossFbAppBroadcastManager;
    mClock = clock;

    // Registered once for the life of the instance. It stays registered while the queue is empty,
    // and onNetworkAwake then does nothing.
    mLocalBroadcastManager.registerReceiver(
        new NetworkConnectivityBroadcastReceiver(this),
        new IntentFilter("com.facebook.orca.ACTION_NETWORK_CONNECTIVITY_CHANGED"));
  }

  /**
   * Sends a Runnable that must run no later than the given delay from now.
   *
   * @param runnable a Runnable to run.
   * @param delayMs the number of milliseconds from now to wait
   */
  public synchronized void sendDelayedRunnable(Runnable runnable, long delayMs) {
    doSendDelayedRunnable(runnable, Optional.of(delayMs));
  }

  /**
   * Scheduling a Runnable without a timeline for which it's supposed to happen.
   *
   * @param runnable a Runnable to run
   */
  public synchronized void sendDelayedRunnable(Runnable runnable) {
    doSendDelayedRunnable(runnable, Optional.<Long>absent());
  }

  private synchronized void doSendDelayedRunnable(
      Runnable runnable,
      Optional<Long> delayMs) {
    // A null runnable is rejected before any state changes, WiFi path included.
    Preconditions.checkNotNull(runnable);

    // Null network info counts as not on WiFi, so the runnable is queued.
    NetworkInfo networkInfo = mFbNetworkManager.getConnectionNetworkInfo();
    if (networkInfo != null
        && networkInfo.isConnected()
        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      // If the networkInfo is connected to WiFi then submit right away. No need to do any of the
      // radio message work.

      sendImmediately(runnable);
    } else {
      // If we are not on WiFi, then we need to do message queue work and cross-thread
      // scheduling, registering and unregistering BroadcastReceivers, etc.

      long now = mClock.now();

      // Only the first queued node arms the timeout and registers the receiver. Later nodes can
      // only move the timeout earlier.
      if (mPrioritizedRunnables.isEmpty()) {
        if (delayMs.isPresent()) {
          // With no delay, no timeout is set, and the runnable waits for connectivity or another
          // app's activity.
          setScheduledFuture(delayMs.get());
        }
        // If there isn't a message in there, then be sure to init the receiver for
        // network activity broadcasts from other Fb apps.
        initCrossFbAppBroadcastReceiver();
      } else {
        if (delayMs.isPresent()) {
          long thisTime = delayMs.get();

          Optional<Long> nextWakeup = mPrioritizedRunnables.peek().latestExecuteTimeMs;

          // If the top of the queue has no deadline, or this one is earlier, cancel and
          // reschedule the timeout.

          if (!nextWakeup.isPresent() || ((thisTime + now) < nextWakeup.get())) {
            // Must cancel first; setScheduledFuture rejects a non-null future.
            cancelScheduledFuture();
            setScheduledFuture(thisTime);
          }
        }
      }

      // Added last so that peek() above saw the previous head. An absent delay stays absent and
      // sorts after every deadline.
      mPrioritizedRunnables
          .add(
              new RunnableNode(
                  runnable,
                  delayMs.isPresent() ? Optional.of(now + delayMs.get()) : delayMs));
    }
  }

  private void setScheduledFuture(long delayMs) {
    // At most one pending timeout exists at a time.
    Preconditions.checkArgument(mScheduledFuture == null);

    final ScheduledFuture[] self = new ScheduledFuture[1];
    mScheduledFuture = mScheduler.schedule(
        new Runnable() {
          @Override
          public void run() {
            synchronized (RadioPowerManager.this) {
              // A timeout cancelled or replaced while waiting for the lock does nothing.
              if (self[0] != null && self[0] == mScheduledFuture) {
                onTimeout();
              }
            }
          }
        },
        delayMs,
        TimeUnit.MILLISECONDS);
    self[0] = mScheduledFuture;
  }

  private void cancelScheduledFuture() {
    if (mScheduledFuture != null) {
      // Passing false does not interrupt a timeout that is already running.
      mScheduledFuture.cancel(false);
    }
    mScheduledFuture = null;
  }

  private void sendImmediately(Runnable runnable) {
    mScheduler.submit(runnable);
  }

  /**
   * Runs on the scheduler thread; the lock orders it against sends and network wakeups.
   */
  private synchronized void onTimeout() {
    Preconditions.checkNotNull(mScheduledFuture);
    mScheduledFuture = null;
    fireMessages();
  }

  private synchronized void onNetworkAwake() {
    // An empty queue has nothing to flush.
    if (!mPrioritizedRunnables.isEmpty()) {
      cancelScheduledFuture();
      fireMessages();
    }
  }

  /**
   * The caller must hold the lock. The receiver is unregistered first so it exists only while
   * runnables wait.
   */
  private void fireMessages() {
    unregisterAllReceivers();

    // Drain the queue in priority order.
    while (mPrioritizedRunnables.size() > 0) {
      RunnableNode node = mPrioritizedRunnables.poll();
      // Submitted rather than run inline, so runnables execute on the scheduler and not under this
      // lock.
      mScheduler.submit(node.runnable);
    }
  }

  private void initCrossFbAppBroadcastReceiver() {
    mCrossFbAppReceiver =
        mCrossFbAppBroadcastManager.obtainReceiverBuilder()
            .addActionReceiver(
              NetworkActivityBroadcastManager.ACTION_NETWORK_ACTIVITY,
              new NetworkActivityActionReceiver())
            .build();

    mCrossFbAppReceiver.register();
  }

  private void unregisterAllReceivers() {
    mCrossFbAppReceiver.unregister();
  }

  /**
   * If the network comes back up, then let's send all the messages that were originally queued
   * up.
   */
  public static class NetworkConnectivityBroadcastReceiver extends DynamicSecureBroadcastReceiver {
    public NetworkConnectivityBroadcastReceiver(RadioPowerManager radioPowerManager) {
      // This action must match the IntentFilter used at registration.
      super(
          "com.facebook.orca.ACTION_NETWORK_CONNECTIVITY_CHANGED",
          new NetworkConnectivityChangeAction(radioPowerManager));
    }

    private static class NetworkConnectivityChangeAction implements ActionReceiver {
      private final RadioPowerManager mRadioPowerManager;

      public NetworkConnectivityChangeAction(RadioPowerManager radioPowerManager) {
        mRadioPowerManager = radioPowerManager;
      }

      @Override
      public void onReceive(Context context, Intent intent, BroadcastReceiverLike receiver) {
        NetworkInfo networkInfo = mRadioPowerManager.mFbNetworkManager.getConnectionNetworkInfo();
        // Any connected network flushes the queue, not only WiFi.
        if (networkInfo != null && networkInfo.isConnected()) {
          mRadioPowerManager.onNetworkAwake();
        }
      }
    }
  }

  private class NetworkActivityActionReceiver implements ActionReceiver {
    @Override
    public void onReceive(Context context, Intent intent, BroadcastReceiverLike receiver) {
      // Any cross-app activity broadcast flushes the queue; the intent contents are ignored.
      RadioPowerManager.this.onNetworkAwake();
    }
  }

  /**
   * A small node class for holding Runnables and the latest time they should run.
   */
  private class RunnableNode implements Comparable<RunnableNode> {
    public final Runnable runnable;
    public final Optional<Long> latestExecuteTimeMs;

    public RunnableNode(Runnable runnable, Optional<Long> latestExecuteTimeMs) {
      this.runnable = runnable;
      this.latestExecuteTimeMs = latestExecuteTimeMs;
    }

    @Override
    public int compareTo(RunnableNode otherNode) {
      // An absent deadline compares as Long.MAX_VALUE, so it is polled last. The order between
      // equal deadlines is unspecified.
      return Long.valueOf(getCompareToValue()).compareTo(otherNode.getCompareToValue());
    }

    private long getCompareToValue() {
      return latestExecuteTimeMs.isPresent() ? latestExecuteTimeMs.get() : Long.MAX_VALUE;
    }
  }
}

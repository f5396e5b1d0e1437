/*
 * Polls a ResourceManager on a shared scheduled executor, but only while the screen is on and the
 * user is in the app. Screen-power callbacks and local app-state broadcasts each set one of two
 * flags and then call onStart or onStop, which schedule or cancel fixed-rate memory, data, disk
 * and battery tasks. startMonitoring must run before any task fires, since every runnable calls
 * into mResManager, and stopMonitoring cancels the tasks before clearing that reference.
 */
package com.facebook.device.resourcemonitor;

import android.content.Context;
import android.content.Intent;

import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.base.broadcast.LocalBroadcast;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.hardware.ScreenPowerState;
import com.facebook.common.util.TriState;
import com.facebook.content.ActionReceiver;
import com.facebook.content.BroadcastReceiverLike;
import com.facebook.debug.log.BLog;
import com.facebook.device.annotations.IsBatteryMonitorEnabled;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
/**
 * Listens for changes in app state and enables/disables periodic polling of memory/data stats
 *
 */
public class ResourceMonitor {
  private static Class<?> TAG = ResourceMonitor.class;

  /**
   * Polling periods; each task also runs once right away when scheduled, because its initial delay
   * is 0.
   */
  private static final long MEMORY_USAGE_UPDATE_INTERVAL_MS = 1000;  // 1s
  private static final long DATA_USAGE_UPDATE_INTERVAL_MS = 5000;    // 5s
  private static final long DISK_UPDATE_INTERVAL_MS = 60000;         // 1min
  private static final long BATTERY_UPDATE_INTERVAL_MS = 120000;     // 2min

  private final ScreenPowerState mScreenPowerState;
  private final FbBroadcastManager mBroadcastManager;
  private final ScheduledExecutorService mExecutor;
  private final Provider<TriState> mBatteryMonitorEnabledProvider;

  /**
   * Set by startMonitoring and cleared by stopMonitoring only after every task is cancelled; the
   * runnables dereference it directly.
   */
  private ResourceManager mResManager;

  /**
   * Both flags must be true for onStart to schedule anything; each listener writes its own flag
   * before calling onStart or onStop.
   */
  private boolean mIsAppForeground;
  private boolean mIsScreenOn;

  /**
   * Handles of the scheduled tasks; null means not scheduled, which onStart checks so it never
   * schedules a duplicate, and onStop resets a handle to null after cancelling it.
   */
  private ScheduledFuture<?> mUpdateMemoryTask;
  private ScheduledFuture<?> mUpdateDataTask;
  private ScheduledFuture<?> mUpdateDiskTask;
  private ScheduledFuture<?> mUpdateBatteryTask;

  private final Runnable mUpdateMemoryRunnable = new Runnable() {
    @Override
    public void run() {
      // Catching here keeps the periodic task alive, because a ScheduledExecutorService suppresses
      // all later runs of a task once one run throws.
      try {
        mResManager.updateMemoryUsage();
      } catch (Exception e) {
        BLog.e(TAG, "updateMemoryUsage throws", e);
      }
    }
  };

  private final Runnable mUpdateDataRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        mResManager.updateDataUsage();
      } catch (Exception e) {
        BLog.e(TAG, "updateDataUsage throws", e);
      }
    }
  };

  private final Runnable mUpdateDiskRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        mResManager.updateDiskUsage();
      } catch (Exception e) {
        BLog.e(TAG, "updateDiskUsage throws", e);
      }
    }
  };

  /**
   * This task is scheduled only when battery monitoring is enabled for the user.
   */
  private final Runnable mUpdateBatteryRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        mResManager.updateBatteryUsage();
      } catch (Exception e) {
        BLog.e(TAG, "updateBatteryUsage throws", e);
      }
    }
  };

  /**
   * Screen on resumes polling only if the app is also in the foreground, while screen off stops
   * all tasks regardless of app state.
   */
  private final ScreenPowerState.PowerChangeListener mPowerChangeListener =
      new ScreenPowerState.PowerChangeListener() {
    @Override
    public void onScreenOn() {
      mIsScreenOn = true;
      onStart();
    }

    @Override
    public void onScreenOff() {
      mIsScreenOn = false;
      onStop();
    }
  };

  private final ActionReceiver mAppForegroundReceiver = new ActionReceiver() {
    @Override
    public void onReceive(Context context, Intent intent, BroadcastReceiverLike receiver) {
      mIsAppForeground = true;
      onStart();
    }
  };

  private final ActionReceiver mAppBackgroundReceiver = new ActionReceiver() {
    @Override
    public void onReceive(Context context, Intent intent, BroadcastReceiverLike receiver) {
      mIsAppForeground = false;
      onStop();
    }
  };

  private final FbBroadcastManager.SelfRegistrableReceiver mAppStateReceiver;

  /**
   * The app-state receiver is built here but not registered; registration waits for
   * startMonitoring so that no broadcast can reach onStart before mResManager is set.
   */
  @Inject
  public ResourceMonitor(
      ScreenPowerState screenPowerState,
      @LocalBroadcast FbBroadcastManager broadcastManager,
      @DefaultExecutorService ScheduledExecutorService executor,
      @IsBatteryMonitorEnabled Provider<TriState> batteryMonitorEnabledProvider) {
    mScreenPowerState = screenPowerState;
    mBroadcastManager = broadcastManager;
    mExecutor = executor;
    mBatteryMonitorEnabledProvider = batteryMonitorEnabledProvider;

    mAppStateReceiver = mBroadcastManager.obtainReceiverBuilder()
        .addActionReceiver(AppStateManager.USER_ENTERED_APP, mAppForegroundReceiver)
        .addActionReceiver(AppStateManager.USER_LEFT_APP, mAppBackgroundReceiver)
        .build();
  }

  /**
   * Sets the manager first and starts polling at once, assuming the screen is on and the app is in
   * the foreground, then registers both listeners so that later changes correct that assumption.
   */
  public void startMonitoring(ResourceManager resManager) {
    mResManager = resManager;

    // Assume the screen is on and the app is in the foreground when monitoring starts
    mIsScreenOn = true;
    mIsAppForeground = true;
    onStart();

    // Listen to app state changes to start/stop polling memory and data usage
    mAppStateReceiver.register();

    // Listen to screen changes to start/stop polling memory and data usage
    mScreenPowerState.addListener(mPowerChangeListener);
  }

  /**
   * Removes the listeners before stopping so that no callback can restart the tasks, then clears
   * both flags, cancels every task and finally drops the manager reference.
   */
  public void stopMonitoring() {
    // Stop listening to screen changes
    mScreenPowerState.removeListener(mPowerChangeListener);

    // Stop listening to app state changes
    mAppStateReceiver.unregister();

    // Stop checking for data changes
    mIsScreenOn = false;
    mIsAppForeground = false;
    onStop();

    // If we set poller states correctly above, it is appropriate to
    // null out reference to mResManager
    mResManager = null;
  }

  /**
   * The outer check proceeds only while the memory or data task is missing; the disk and battery
   * tasks are scheduled within that same pass.
   */
  private synchronized void onStart() {
    if (mIsScreenOn && mIsAppForeground) {
      if (mUpdateMemoryTask == null || mUpdateDataTask == null) {
        BLog.d(TAG, "ResourceManager onStart");

        if (mUpdateMemoryTask == null) {
          mUpdateMemoryTask = mExecutor.scheduleAtFixedRate(mUpdateMemoryRunnable,
              0,
              MEMORY_USAGE_UPDATE_INTERVAL_MS,
              TimeUnit.MILLISECONDS);
        }

        if (mUpdateDataTask == null) {
          mUpdateDataTask = mExecutor.scheduleAtFixedRate(mUpdateDataRunnable,
              0,
              DATA_USAGE_UPDATE_INTERVAL_MS,
              TimeUnit.MILLISECONDS);
        }

        if (mUpdateDiskTask == null) {
          mUpdateDiskTask = mExecutor.scheduleAtFixedRate(mUpdateDiskRunnable,
              0,
              DISK_UPDATE_INTERVAL_MS,
              TimeUnit.MILLISECONDS);
        }

        // The enabled flag is read again each time this branch is reached, so a change takes
        // effect at the next start after a stop.
        if (mUpdateBatteryTask == null && isUserSelectedForBatteryMonitoring()) {
          mUpdateBatteryTask = mExecutor.scheduleAtFixedRate(mUpdateBatteryRunnable,
              0,
              BATTERY_UPDATE_INTERVAL_MS,
              TimeUnit.MILLISECONDS);
        }
      }
    }
  }

  private synchronized void onStop() {
    if (mUpdateMemoryTask != null || mUpdateDataTask != null
        || mUpdateDiskTask != null || mUpdateBatteryTask != null) {
      BLog.d(TAG, "ResourceManager onStop");

      if (mUpdateMemoryTask != null) {
        // cancel(false) lets a run already in progress finish and prevents only future runs.
        mUpdateMemoryTask.cancel(false);
        mUpdateMemoryTask = null;
      }

      if (mUpdateDataTask != null) {
        mUpdateDataTask.cancel(false);
        mUpdateDataTask = null;
      }

      if (mUpdateDiskTask != null) {
        mUpdateDiskTask.cancel(false);
        mUpdateDiskTask = null;
      }

      if (mUpdateBatteryTask != null) {
        mUpdateBatteryTask.cancel(false);
        mUpdateBatteryTask = null;
      }
    }
  }

  private boolean isUserSelectedForBatteryMonitoring() {
    // Any TriState value other than YES leaves battery polling off.
    return mBatteryMonitorEnabledProvider.get() == TriState.YES;
  }
}

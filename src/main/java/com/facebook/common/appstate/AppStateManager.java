package com.facebook.common.appstate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.base.broadcast.ActivityBroadcaster;
import com.facebook.base.broadcast.CrossFbProcessBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.activitylistener.AbstractFbActivityListener;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.executors.ForUiThread;
import com.facebook.common.init.AppInitLock;
import com.facebook.common.init.INeedInit;
import com.facebook.common.time.MonotonicClock;
import com.facebook.debug.log.BLog;
import com.facebook.debug.tracer.Tracer;
import com.facebook.multiprocess.peer.PeerInfo;
import com.facebook.multiprocess.peer.PeerProcessManager;
import com.facebook.multiprocess.peer.PeerProcessManagerFactory;
import com.facebook.multiprocess.peer.PeerProcessMessageListener;
import com.facebook.multiprocess.peer.PeerProcessStatusListener;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides information about the state of the application (active/inactive), the device itself
 * (locked/unlocked) and some info about the lifecycle of the application.
 *
 * It also broadcasts app state changes locally and shares the app state with peer processes.
 */
@Singleton
public class AppStateManager implements INeedInit {

  private static final Class<?> TAG = AppStateManager.class;

  /** An action broadcasted locally upon when the user becomes maybe active or inactive */
  public static final String USER_MAYBE_BECAME_ACTIVE_OR_INACTIVE_IN_APP =
      AppStateManager.class.getCanonicalName() + ".USER_MAYBE_BECAME_ACTIVE_OR_INACTIVE_IN_APP";
  /** An action broadcasted locally upon when the user has entered the app from the background */
  public static final String USER_ENTERED_APP =
      AppStateManager.class.getCanonicalName() + ".USER_ENTERED_APP";
  /** An action broadcasted locally upon when the user has left the app */
  public static final String USER_LEFT_APP =
      AppStateManager.class.getCanonicalName() + ".USER_LEFT_APP";

  /** We wait this long since the last window being hidden before saying the app went background */
  public static final long BACKGROUND_DETECTION_TOLERANCE_MS = 5000;

  /**
   * Time after the app launch during which the user is considered to be in the app even though
   * no window is active yet.
   */
  public static final long APP_LAUNCH_TO_BACKGROUNDED_THRESHOLD_MS =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
          (100 + 3000 + 900) : (2000 + 3000 + 2000);

  private final ActivityBroadcaster mActivityBroadcaster;
  private final AndroidThreadUtil mAndroidThreadUtil;
  private final ScheduledExecutorService mUIExecutorService;
  private final KeyguardManager mKeyguardManager;
  private final MyActivityListener mActivityListener;
  private final FloatingWindowListener mFloatingWindowListener;
  private final AppInitLock mAppInitLock;
  private final MonotonicClock mMonotonicClock;
  private final FbSharedPreferences mFbSharedPreferences;
  private final Context mContext;
  private final PackageManager mPackageManager;
  private final PeerProcessManager mPeerProcessManager;

  private static final int APP_STATE_MSG_TYPE = 10000;
  private static final String KEY_APP_STATE_INFO = "app_state_info";

  @VisibleForTesting static final String KEY_ACTION_NAME = "com.facebook.common.appstate.peers";

  // used to check whether a user is still engaged in using the app
  private ScheduledFuture mIdleTimerFuture;
  // floating windows don't receive activity callbacks like onResume, so we scheduled a
  // timeout runnable to detect when the user really left a window without an explicit hidden event
  private ScheduledFuture mFloatingWindowTimeoutFuture;

  public static final PrefKey APPSTATE_PREFIX = SharedPrefKeys.SETTINGS_PREFIX.extend("app_state/");

  public static final PrefKey APPSTATE_LAST_FIRST_RUN_TIME_PREF =
      APPSTATE_PREFIX.extend("last_first_run_time");

  private volatile long mAppLaunchTickTime;
  private volatile long mSharedPrefsInitTickTime;
  /** a more specific time (than just saying time since an event) - when init code completes */
  private volatile long mAppInitializationCompletedTickTime;
  private volatile long mAppOnCreateCompletedTickTime;
  private volatile long mLastUserInteractionTickTime;

  /**
   * Whether this is the first run after a fresh install or after an upgrade, determined by
   * comparing the package install/update times with the last saved first run time.
   */
  private volatile boolean mIsFirstRunOnInstall = false;
  private volatile boolean mIsFirstRunOnUpgrade = false;

  /**
   * The map holds the last state applied for each connected peer.
   */
  @GuardedBy("this")
  private Map<PeerInfo, AppStateInfo> mPeerAppStateMap = Maps.newHashMap();

  private volatile AppStateInfo mAppStateInfo = new AppStateInfo();

  /**
   * This counts windows of this process and of peers. It never goes below zero.
   */
  @GuardedBy("this")
  private int mActiveActivitiesCount = 0;

  @GuardedBy("this")
  private int mActiveFloatingWindowsCount = 0;

  /** is an activity of this process resumed? (for checking through other processes) */
  private volatile boolean mIsActivityResumed;

  /** is the floating window shown? (for checking through other processes) */
  private volatile boolean mIsFloatingWindowShown;

  /** delayed action to determine user left this session */
  private final Runnable mIdleTimer = new Runnable() {
      @Override
      public void run() {
        // This clears the future first, so a resume after this point counts as a fresh entry into
        // the app and does not try to cancel a finished timer.
        mIdleTimerFuture = null;
        // USER_LEFT_APP is not sent while a floating window is shown; hiding or timing out that
        // window decides it instead.
        if (!mIsFloatingWindowShown) {
          mActivityBroadcaster.broadcastLocalAction(USER_LEFT_APP);
        }
      }
    };

  /** a safety timeout runnable in case we missed a hide() callback on a floating window */
  private final Runnable mFloatingWindowTimeout = new Runnable() {
      @Override
      public void run() {
        // The future is cleared before anything else, so later show/resume calls see no timeout
        // pending. Under the lock, one floating window is treated as hidden, and the counter never
        // drops below zero.
        mFloatingWindowTimeoutFuture = null;
        synchronized(AppStateManager.this) {
          if (mActiveFloatingWindowsCount > 0) {
            mActiveFloatingWindowsCount--;
          }
          mIsFloatingWindowShown = false;
          updateAppStateInfoAndBroadcast();
        }
        // When an idle timer is still pending, that timer sends USER_LEFT_APP itself, so it is
        // only sent here when no activity is resumed and no idle timer exists.
        if (!mIsActivityResumed && mIdleTimerFuture == null) {
          mActivityBroadcaster.broadcastLocalAction(USER_LEFT_APP);
        }
      }
    };

  /** time in ms */
  private volatile long mLastActivityOnResumeTickTime;

  /** time in ms */
  private volatile long mLastActivityOnPauseTickTime;

  /** time in ms */
  private volatile long mLastWindowShownTickTime;

  /** time in ms */
  private volatile long mLastWindowHiddenTickTime;

  /** approximation of when the user last entered the app */
  private volatile long mLastUserEnteredAppTickTime;

  @Inject
  public AppStateManager(
      ActivityBroadcaster activityBroadcaster,
      AndroidThreadUtil androidThreadUtil,
      @ForUiThread ScheduledExecutorService service,
      KeyguardManager keyguardManager,
      AppInitLock appInitLock,
      MonotonicClock monotonicClock,
      FbSharedPreferences fbSharedPreferences,
      Context context,
      PackageManager packageManager,
      PeerProcessManagerFactory peerProcessManagerFactory,
      @CrossFbProcessBroadcast FbBroadcastManager fbBroadcastManager) {
    mActivityBroadcaster = activityBroadcaster;
    mAndroidThreadUtil = androidThreadUtil;
    mUIExecutorService = service;
    mKeyguardManager = keyguardManager;
    mActivityListener = new MyActivityListener();
    mFloatingWindowListener = new FloatingWindowListener();
    mAppInitLock = appInitLock;
    mMonotonicClock = monotonicClock;
    mFbSharedPreferences = fbSharedPreferences;
    mContext = context;
    mPackageManager = packageManager;
    mPeerProcessManager = peerProcessManagerFactory.create(
        KEY_ACTION_NAME,
        fbBroadcastManager,
        false);
  }

  /**
   * Call from the Application.onCreate()
   */
  public void notifyApplicationOnCreateComplete(long appLaunchTickTime) {
    Tracer t = Tracer.startTracer("AppStateManager.notifyApplicationOnCreateComplete");
    // Until this is set it stays 0, so every since-launch check measures from clock zero.
    mAppLaunchTickTime = appLaunchTickTime;

    mFbSharedPreferences.registerOnInitializedRunnable(
        new Runnable() {
          @Override
          public void run() {
            // The first-run check waits until preferences can be read and written.
            mSharedPrefsInitTickTime = mMonotonicClock.now();
            checkFirstRunState();
          }
        });

    mAppInitLock.addInitializationListener(
        new AppInitLock.Listener() {
          @Override
          public void onInitialized() {
            mAppInitializationCompletedTickTime = mMonotonicClock.now();
          }
        });

    BLog.d(TAG, "Initialized the AppStateManager");
    t.stop();
  }

  @Override
  public void init() {
    // Listeners are added before init() so no connection or message is missed. The first broadcast
    // follows init() so connected peers get our state.
    mPeerProcessManager.addStatusListener(new AppStatePeerProcessStatusListener());
    mPeerProcessManager.addMessageListener(
        APP_STATE_MSG_TYPE,
        new AppStatePeerProcessMessageListener());
    mPeerProcessManager.init();
    updateAppStateInfoAndBroadcast();
  }

  /**
   * queries app state and broadcasts it to other processes
   */
  private void updateAppStateInfoAndBroadcast() {
    updateAppStateInfo();
    mPeerProcessManager.sendMessagesToAllPeers(getAppStateMessage());
  }

  private Message getAppStateMessage() {
    Message message = Message.obtain(null, APP_STATE_MSG_TYPE);
    Bundle data = new Bundle();
    // This sends a snapshot, so later in-place updates of mAppStateInfo do not change a queued
    // message.
    data.putParcelable(KEY_APP_STATE_INFO, new AppStateInfo(mAppStateInfo));
    message.setData(data);

    return message;
  }

  /**
   * queries an updates app state info
   */
  private void updateAppStateInfo() {
    mAppStateInfo.isActivityResumed = mIsActivityResumed;
    mAppStateInfo.isFloatingWindowShown = mIsFloatingWindowShown;
  }

  @TargetApi(9)
  private void checkFirstRunState() {
    long lastSavedFirstRunTime = mFbSharedPreferences.getLong(APPSTATE_LAST_FIRST_RUN_TIME_PREF, 0);

    // firstInstallTime and lastUpdateTime exist only from API 9, so on older devices both flags
    // stay false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      final String ourPackageName = mContext.getPackageName();
      try {
        PackageInfo packageInfo = mPackageManager.getPackageInfo(ourPackageName, 0);
        long currentSeenFirstRunTime = Math.max(
            packageInfo.firstInstallTime,
            packageInfo.lastUpdateTime);

        // A stored value of 0, the default, makes any real install time count as a first run. For
        // example, with firstInstallTime 1000, lastUpdateTime 1000 and nothing saved, both flags
        // become true. A later update with lastUpdateTime 5000 against saved 1000 sets only the
        // upgrade flag. When the times equal the saved value, both flags stay false.
        if (currentSeenFirstRunTime > lastSavedFirstRunTime) {
          mIsFirstRunOnInstall = currentSeenFirstRunTime == packageInfo.firstInstallTime;
          mIsFirstRunOnUpgrade = currentSeenFirstRunTime == packageInfo.lastUpdateTime;
          mFbSharedPreferences
              .edit()
              .putLong(APPSTATE_LAST_FIRST_RUN_TIME_PREF, currentSeenFirstRunTime)
              // use commit() so that it's flushed immediately
              .commit();
        }
      } catch (PackageManager.NameNotFoundException e) {
        BLog.w(TAG, "can't find our own package name : " + ourPackageName);
      }
    }
  }

  /**
   * @return time in milliseconds since the app launch -- see {@link MonotonicClock}
   */
  public long timeSinceAppLaunchMs() {
    return mMonotonicClock.now() - mAppLaunchTickTime;
  }

  /**
   * @return time in milliseconds since Application.onCreate() completed -- see
   *     {@link MonotonicClock}
   */
  public long timeSinceAppOnCreateDoneMs() {
    return mMonotonicClock.now() - mAppOnCreateCompletedTickTime;
  }
  /**
   * @return time in milliseconds since the shared preferences were initialized -- see
   *     {@link MonotonicClock}
   */
  public long timeSinceSharedPrefsInitializedMs() {
    return mMonotonicClock.now() - mSharedPrefsInitTickTime;
  }

  /**
   * @return time in milliseconds since the user last entered the app -- see
   *     {@link MonotonicClock}
   */
  public long timeSinceUserEnteredApp() {
    return mMonotonicClock.now() - mLastUserEnteredAppTickTime;
  }

  public boolean isApplicationFirstRunOnInstall() {
    return mIsFirstRunOnInstall;
  }

  public boolean isApplicationFirstRunOnUpgrade() {
    return mIsFirstRunOnUpgrade;
  }

  public boolean isApplicationOnCreateDone() {
    // A tick time of 0 means the event has not happened yet. The same holds for
    // isSharedPrefsInitialized and isAppInitialized.
    return mAppOnCreateCompletedTickTime > 0;
  }

  public boolean isSharedPrefsInitialized() {
    return mSharedPrefsInitTickTime > 0;
  }

  public boolean isAppInitialized() {
    return mAppInitializationCompletedTickTime > 0;
  }

  /**
   * May be called only once.
   */
  public void setApplicationOnCreateCompletedTime(long tickTime) {
    // A second call throws IllegalArgumentException. Passing 0 leaves isApplicationOnCreateDone()
    // false and allows another call.
    Preconditions.checkArgument(mAppOnCreateCompletedTickTime == 0);
    mAppOnCreateCompletedTickTime = tickTime;
  }

  /**
   * true if NO activity or floating window is in view
   */
  public boolean isAppBackgrounded() {
    // This is not the inverse of isUserInApp. For example, with no windows and a pause 3000 ms
    // ago, the app is not yet backgrounded, because 3000 is under 5000.
    return !anyWindowsActive() &&
            timeSinceAppLaunchMs() > APP_LAUNCH_TO_BACKGROUNDED_THRESHOLD_MS &&
            timeSinceLastWindowHiddenMs() > BACKGROUND_DETECTION_TOLERANCE_MS;
  }

  private boolean isLockScreenUp() {
    return mKeyguardManager.inKeyguardRestrictedInputMode();
  }

  /**
   * true if at least one activity or floating window is in view, or the user initially launched the
   * app.
   */
  public boolean isUserInApp() {
    // Within the launch window, the user counts as in the app with no windows, even when the lock
    // screen is up.
    return (anyWindowsActive() && !isLockScreenUp()) ||
        (!anyWindowsActive() &&
                timeSinceAppLaunchMs() < APP_LAUNCH_TO_BACKGROUNDED_THRESHOLD_MS);
  }

  /**
   * true if the user has been found to be active recently (which includes time after initial app
   * launch
   */
  public boolean wasUserActiveInLastMs(long intervalMs) {
    // The interval bound is inclusive here but exclusive in wasUserInAppRecently.
    return timeSinceAppLaunchMs() < APP_LAUNCH_TO_BACKGROUNDED_THRESHOLD_MS ||
        (timeSinceLastUserInteractionMs() <= intervalMs);
  }

  /**
   * true if the user interacted with the app or a window was shown less than intervalMs ago, or
   * the app was launched recently
   */
  public boolean wasUserInAppRecently(long intervalMs) {
    return (timeSinceLastUserInteractionMs() < intervalMs) ||
           (timeSinceAppLaunchMs() < APP_LAUNCH_TO_BACKGROUNDED_THRESHOLD_MS) ||
           (timeSinceLastWindowShownMs() < intervalMs);
  }

  private boolean anyTimerFuturesActive() {
    return mIdleTimerFuture != null || mFloatingWindowTimeoutFuture != null;
  }

  public synchronized boolean anyWindowsActive() {
    return mActiveFloatingWindowsCount > 0 || mActiveActivitiesCount > 0;
  }

  /**
   * @return time in milliseconds since the last user interaction -- see
   *         {@link MonotonicClock}
   */
  public long timeSinceLastUserInteractionMs() {
    return mMonotonicClock.now() - mLastUserInteractionTickTime;
  }

  /**
   * @return time in milliseconds since an activity or floating window was last shown -- see
   *         {@link MonotonicClock}
   */
  public long timeSinceLastWindowShownMs() {
    // The smaller difference measures from the most recent of the two events. An event that never
    // happened has a tick of 0 and gives the larger value.
    return Math.min(
        mMonotonicClock.now() - mLastActivityOnResumeTickTime,
        mMonotonicClock.now() - mLastWindowShownTickTime);
  }

  /**
   * @return time in milliseconds since an activity or floating window was last hidden -- see
   *         {@link MonotonicClock}
   */
  public long timeSinceLastWindowHiddenMs() {
    return Math.min(
        mMonotonicClock.now() - mLastActivityOnPauseTickTime,
        mMonotonicClock.now() - mLastWindowHiddenTickTime);
  }

  public MyActivityListener getActivityListener() {
    return mActivityListener;
  }

  public FloatingWindowListener getFloatingWindowListener() {
    return mFloatingWindowListener;
  }

  /**
   * USER_LEFT_APP fires BACKGROUND_DETECTION_TOLERANCE_MS after the pause unless a resume or
   * floating window cancels the timer first.
   */
  private void reportActivityPaused() {
    mIdleTimerFuture = mUIExecutorService.schedule(
        mIdleTimer,
        BACKGROUND_DETECTION_TOLERANCE_MS,
        TimeUnit.MILLISECONDS);
    mActivityBroadcaster.broadcastLocalAction(USER_MAYBE_BECAME_ACTIVE_OR_INACTIVE_IN_APP);
  }

  private void reportActivityResumed() {
    // This runs before the counter is incremented, so the count does not yet include the window
    // being resumed. USER_ENTERED_APP is sent only when nothing was active and no idle timer was
    // pending, meaning the user had been away for at least BACKGROUND_DETECTION_TOLERANCE_MS.
    if (mIdleTimerFuture == null && !anyWindowsActive()) {
      // only if you've been fully inactive for at least TOLERANCE
      mActivityBroadcaster.broadcastLocalAction(USER_ENTERED_APP);
      mLastUserEnteredAppTickTime = mMonotonicClock.now();
    } else if (mIdleTimerFuture != null) {
      // once an activity resumes, there's no point in keeping the idle timer around
      mIdleTimerFuture.cancel(false);
      mIdleTimerFuture = null;
    }
    mActivityBroadcaster.broadcastLocalAction(USER_MAYBE_BECAME_ACTIVE_OR_INACTIVE_IN_APP);
  }

  private void reportFloatingWindowShown() {
    if (mIdleTimerFuture == null && !anyWindowsActive()) {
      mActivityBroadcaster.broadcastLocalAction(USER_ENTERED_APP);
      mLastUserEnteredAppTickTime = mMonotonicClock.now();
    } else if (mIdleTimerFuture != null) {
      // this was considered idle, now it's not anymore
      mIdleTimerFuture.cancel(false);
      mIdleTimerFuture = null;
    }

    // Only one timeout is kept: each onShown pushes the 300 s deadline back.
    if (mFloatingWindowTimeoutFuture != null) {
      mFloatingWindowTimeoutFuture.cancel(false);
    }

    // we have no onResume or onPause to detect if a user engaged with the window, so if they don't
    // hide the view, we time out and consider it inactive.
    mFloatingWindowTimeoutFuture = mUIExecutorService.schedule(
        mFloatingWindowTimeout,
        300, TimeUnit.SECONDS);
    mActivityBroadcaster.broadcastLocalAction(USER_MAYBE_BECAME_ACTIVE_OR_INACTIVE_IN_APP);
  }

  private void reportFloatingWindowHidden() {
    if (mFloatingWindowTimeoutFuture != null) {
      // cancel the timeout
      mFloatingWindowTimeoutFuture.cancel(false);
      mFloatingWindowTimeoutFuture = null;
    }
    // The idle timer starts only when no activity of this process is resumed. Otherwise the later
    // onPause starts it.
    if (!mIsActivityResumed && mIsFloatingWindowShown) {
      mIdleTimerFuture = mUIExecutorService.schedule(mIdleTimer, BACKGROUND_DETECTION_TOLERANCE_MS,
          TimeUnit.MILLISECONDS);
    }
    mActivityBroadcaster.broadcastLocalAction(USER_MAYBE_BECAME_ACTIVE_OR_INACTIVE_IN_APP);
  }

  private void reportUserInteraction() {
    // The user interaction must be reported on the UI thread.
    mAndroidThreadUtil.assertOnUiThread();
    mLastUserInteractionTickTime = mMonotonicClock.now();
    mActivityBroadcaster.broadcastLocalAction(USER_MAYBE_BECAME_ACTIVE_OR_INACTIVE_IN_APP);
  }

  /**
   * The report must come before the increment, because reportFloatingWindowShown reads
   * anyWindowsActive() to decide whether this is a new entry.
   */
  private synchronized void increaseFloatingWindowsShown() {
    reportFloatingWindowShown();
    mActiveFloatingWindowsCount++;
  }

  private synchronized void decreaseFloatingWindowsShown() {
    reportFloatingWindowHidden();
    if (mActiveFloatingWindowsCount > 0) {
      mActiveFloatingWindowsCount--;
    }
  }

  /**
   * The report must come before the increment, because reportActivityResumed reads
   * anyWindowsActive() to decide whether this is a new entry.
   */
  private synchronized void increaseActiveActivitiesCount() {
    reportActivityResumed();
    mActiveActivitiesCount++;
  }

  private synchronized void decreaseActiveActivitiesCount() {
    reportActivityPaused();
    if (mActiveActivitiesCount > 0) {
      mActiveActivitiesCount--;
    }
  }

  public class MyActivityListener extends AbstractFbActivityListener {
    @Override
    public void onResume(Activity activity) {
      increaseActiveActivitiesCount();
      mIsActivityResumed = true;
      mLastActivityOnResumeTickTime = mMonotonicClock.now();
      // The flags are set before this call, so peers receive the new values.
      updateAppStateInfoAndBroadcast();
    }

    @Override
    public void onPause(Activity activity) {
      decreaseActiveActivitiesCount();
      mLastActivityOnPauseTickTime = mMonotonicClock.now();
      mIsActivityResumed = false;
      updateAppStateInfoAndBroadcast();
    }

    @Override
    public void onUserInteraction(Activity a) {
      reportUserInteraction();
    }
  }

  /**
   * Calls to onShown and onHidden should come in pairs. An onShown left unpaired is undone after
   * 300 s by mFloatingWindowTimeout.
   */
  public class FloatingWindowListener {
    public void onShown() {
      increaseFloatingWindowsShown();
      mIsFloatingWindowShown = true;
      mLastWindowShownTickTime = mMonotonicClock.now();
      updateAppStateInfoAndBroadcast();
    }

    public void onHidden() {
      // This must run before mIsFloatingWindowShown is cleared, because reportFloatingWindowHidden
      // schedules the idle timer only while that flag is still true.
      decreaseFloatingWindowsShown();
      mIsFloatingWindowShown = false;
      mLastWindowHiddenTickTime = mMonotonicClock.now();
      updateAppStateInfoAndBroadcast();
    }
  }

  /**
   * Only changes in a peer's flags move the counters, so a repeated identical state changes
   * nothing. Each peer adds at most one to each counter.
   */
  private synchronized void applyNewInteractionInfo(AppStateInfo newAppStateInfo,
      AppStateInfo previousAppStateInfo) {
    if (newAppStateInfo.isActivityResumed != previousAppStateInfo.isActivityResumed) {
      if (newAppStateInfo.isActivityResumed) {
        increaseActiveActivitiesCount();
      } else {
        decreaseActiveActivitiesCount();
      }
    }
    if (newAppStateInfo.isFloatingWindowShown != previousAppStateInfo.isFloatingWindowShown) {
      if (newAppStateInfo.isFloatingWindowShown) {
        increaseFloatingWindowsShown();
      } else {
        decreaseFloatingWindowsShown();
      }
    }
    // This updates the map entry in place so the next message is compared against this state.
    previousAppStateInfo.updateWithInfoFrom(newAppStateInfo);
  }

  /**
   * A simple container for transferring App state information between processes
   */
  public static class AppStateInfo implements Parcelable {

    public boolean isActivityResumed;
    public boolean isFloatingWindowShown;

    public AppStateInfo() {}

    public AppStateInfo(AppStateInfo copyFrom) {
      this.isActivityResumed = copyFrom.isActivityResumed;
      this.isFloatingWindowShown = copyFrom.isFloatingWindowShown;
    }

    private void updateWithInfoFrom(AppStateInfo from) {
      this.isActivityResumed = from.isActivityResumed;
      this.isFloatingWindowShown = from.isFloatingWindowShown;
    }

    AppStateInfo(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them. Any byte other than 1
        // reads as false.
        this.isActivityResumed = in.readByte() == 1;
        this.isFloatingWindowShown = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeByte((byte) (isActivityResumed ? 1 : 0));
        out.writeByte((byte) (isFloatingWindowShown ? 1 : 0));
    }

    public static final Parcelable.Creator<AppStateInfo> CREATOR
        = new Parcelable.Creator<AppStateInfo>() {
        @Override
        public AppStateInfo createFromParcel(Parcel in) {
            return new AppStateInfo(in);
        }

        @Override
        public AppStateInfo[] newArray(int size) {
            return new AppStateInfo[size];
        }
    };
  }

  private class AppStatePeerProcessStatusListener implements PeerProcessStatusListener {

    @Override
    public void onPeerConnected(PeerInfo peer, Direction direction) {
      synchronized (AppStateManager.this) {
        // Each peer starts as all false, so its first message counts only the flags that are true.
        mPeerAppStateMap.put(peer, new AppStateInfo());
        // On an incoming connection, our state is pushed right away. Otherwise the peer learns it
        // from our next broadcast.
        if (direction == Direction.Incoming) {
          mPeerProcessManager.sendMessageToPeer(peer, getAppStateMessage());
        }

        BLog.d(
            TAG,
            "Peer process "
                + peer.mProcessName
                + " connected to "
                + mPeerProcessManager.getCurrentProcessInfo().mProcessName);
      }
    }

    @Override
    public void onPeerDisconnected(PeerInfo peer) {
      // This removes the peer's share of the counters so a departed process does not keep the app
      // counted as active.
      AppStateInfo appStateInfo = mPeerAppStateMap.get(peer);
      if (appStateInfo != null) {
        if (appStateInfo.isActivityResumed) {
          decreaseActiveActivitiesCount();
        }
        if (appStateInfo.isFloatingWindowShown) {
          decreaseFloatingWindowsShown();
        }
        synchronized (AppStateManager.this) {
          mPeerAppStateMap.remove(peer);
          BLog.d(
              TAG,
              "Peer process "
                  + peer.mProcessName
                  + " disconnected from "
                  + mPeerProcessManager.getCurrentProcessInfo().mProcessName);
        }
      }
    }
  }

  private class AppStatePeerProcessMessageListener implements PeerProcessMessageListener {

    @Override
    public void onMessageArrived(PeerInfo peer, Message message) {
      synchronized (AppStateManager.this) {
        AppStateInfo peerAppStateInfo = mPeerAppStateMap.get(peer);
        // Messages from peers that are not connected, or have already disconnected, are dropped.
        if (peerAppStateInfo == null) {
          BLog.d(TAG, "The peer " + peer.mProcessName + " wasn't registered");
        } else {
          Bundle dataBundle = message.getData();
          // This lets the Bundle find AppStateInfo when unparcelling data that came from another
          // process.
          dataBundle.setClassLoader(AppStateInfo.class.getClassLoader());
          applyNewInteractionInfo(
              (AppStateInfo) dataBundle.getParcelable(KEY_APP_STATE_INFO),
              peerAppStateInfo);
        }
      }
    }
  }
}

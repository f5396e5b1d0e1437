/*
 * Keeps a bound connection to a service that answers the com.facebook.HOMESERVICE action. Callers
 * use maybeBindService, which attempts a bind at most once per hour while the client is unbound.
 * Each successful bind, and each disconnect, schedules a check 90 seconds later on the main
 * thread, and that check unbinds if the connection callback has not reported a connection. State
 * is shared through the bound and connected flags, the saved context and a single connection
 * object.
 */
package com.facebook.home.redirect;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maintains a connection to the HomeService.
 */
@Singleton
public class HomeServiceClient {
  private static final String TAG = HomeServiceClient.class.getSimpleName();
  private static final String INTENT_STRING = "com.facebook.HOMESERVICE";
  private static final String HOME_SERVICE_NAME_REGEX = "com.facebook\\S+HomeService";

  // Used for throttling the binding of HomeService.
  private static final long BIND_INTERVAL_MS = 1 * DateUtils.HOUR_IN_MILLIS;

  /**
   * The grace period a bind or a disconnect allows for onServiceConnected to report before the
   * binding is dropped.
   */
  private static final long VERIFY_CONNECTION_DELAY_MS = 90 * DateUtils.SECOND_IN_MILLIS;

  // Callbacks for service binding, passed to bindService()
  private class HomeServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      mIsConnected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      mIsConnected = false;
      delayedVerifyConnection();
    }
  }

  @Inject
  public HomeServiceClient() {
  }

  /**
   * Perform throttling and bind to the HomeService if needed and not bound already.
   *
   * @return true if successfully bound to the HomeService or already bound
   */
  public boolean maybeBindService(Context c) {
    long now = SystemClock.elapsedRealtime();
    long elapsedTime = now - mLastBindAttemptMs;
    // Returns true if already bound; an unbound client within an hour of its last attempt returns
    // false without retrying.
    if (mIsBound || elapsedTime < BIND_INTERVAL_MS) {
      return mIsBound;
    }
    return bindService(c);
  }

  private boolean bindService(Context c) {
    mContext = c;
    // The time is stamped before the attempt, so failed binds and thrown exceptions also start the
    // one-hour wait.
    mLastBindAttemptMs = SystemClock.elapsedRealtime();
    try {
      Intent intent = new Intent(INTENT_STRING);
      // Since Android 5 a service intent must name its package: that of the service that answers.
      ResolveInfo homeService = c.getPackageManager().resolveService(intent, 0);
      if (homeService != null) {
        intent.setPackage(homeService.serviceInfo.packageName);
      }
      mIsBound = c.getApplicationContext().bindService(intent, mConnection, getServiceFlags());
    } catch (SecurityException | IllegalArgumentException e) {
      // On these exceptions mIsBound keeps its prior value, which is false on this path, so the
      // method reports failure.
      Log.d(TAG, "bindService() threw " + e);
    }

    if (mIsBound) {
      delayedVerifyConnection();
    }
    return mIsBound;
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private static int getServiceFlags() {
    return Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
  }

  // Unbinds if the service has not connected after the verification delay.
  private void delayedVerifyConnection() {
    final Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!mIsConnected) {
          // Unbinds through the context saved by the most recent bindService call.
          unbindService(mContext);
        }
      }
    }, VERIFY_CONNECTION_DELAY_MS);
  }

  private void unbindService(Context c) {
    if (mIsBound) {
      try {
        c.getApplicationContext().unbindService(mConnection);
      } catch (RuntimeException e) {
        Log.d(TAG, "unbindService() threw RuntimeException " + e);
      }
      // The flag is cleared even if unbinding threw, so the next maybeBindService can try again
      // once the hour has passed.
      mIsBound = false;
    }
  }

  private boolean isHomeServiceRunning(Context c) {
    ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningServiceInfo> runningServices =
        manager.getRunningServices(Integer.MAX_VALUE /* we want all of them */);

    for (RunningServiceInfo service : runningServices) {
      if (service.service.getClassName().matches(HOME_SERVICE_NAME_REGEX)) {
        return true;
      }
    }
    return false;
  }

  private boolean mIsBound = false;
  private boolean mIsConnected = false;
  private Context mContext;

  /**
   * Starts one interval in the past so the first call binds at once: at now = 5,000 ms,
   * elapsedTime is 5,000 + 3,600,000 = 3,605,000, which is not below 3,600,000.
   */
  private long mLastBindAttemptMs = -1 * BIND_INTERVAL_MS;

  /**
   * The same instance is used for every bind and unbind, since unbinding must pass the connection
   * object that was bound.
   */
  private HomeServiceConnection mConnection = new HomeServiceConnection();
}

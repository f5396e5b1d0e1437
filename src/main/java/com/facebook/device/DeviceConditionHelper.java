package com.facebook.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Tells whether the device is on wifi, and tells its listeners each time a connectivity
 * broadcast changes that answer.
 */
public class DeviceConditionHelper {

  public interface WifiStateChangedListener {
    void onWifiStateChanged(DeviceConditionHelper deviceConditionHelper);
  }

  private final ConnectivityManager mConnectivityManager;
  private final Set<WifiStateChangedListener> mWifiStateChangedListeners =
      Sets.newCopyOnWriteArraySet();
  private boolean mIsWifiConnected;

  /**
   * Registers for connectivity broadcasts on the given context for the life of the helper.
   */
  public DeviceConditionHelper(Context context) {
    mConnectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    mIsWifiConnected = isWifiConnected();
    context.registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
          }
        },
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  /**
   * Reads the active network now: true when it is wifi and connected.
   */
  public boolean isWifiConnected() {
    NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
    return networkInfo != null &&
        networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
        networkInfo.isConnected();
  }

  public void registerWifiStateChangedListener(WifiStateChangedListener listener) {
    mWifiStateChangedListeners.add(listener);
  }

  /**
   * Listeners are told only when the wifi answer differs from the one seen before.
   */
  private void onConnectivityChanged() {
    boolean isWifiConnected = isWifiConnected();
    synchronized (this) {
      if (isWifiConnected == mIsWifiConnected) {
        return;
      }
      mIsWifiConnected = isWifiConnected;
    }
    for (WifiStateChangedListener listener : mWifiStateChangedListeners) {
      listener.onWifiStateChanged(this);
    }
  }
}

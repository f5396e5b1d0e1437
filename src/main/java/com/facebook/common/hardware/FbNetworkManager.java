package com.facebook.common.hardware;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Reads the device's network connection.
 */
public class FbNetworkManager {
  private final ConnectivityManager mConnectivityManager;

  @Inject
  public FbNetworkManager(ConnectivityManager connectivityManager) {
    mConnectivityManager = connectivityManager;
  }

  /**
   * The active network, or null when there is no connection.
   */
  @Nullable
  public NetworkInfo getConnectionNetworkInfo() {
    return mConnectivityManager.getActiveNetworkInfo();
  }
}

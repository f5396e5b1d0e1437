package com.facebook.common.hardware;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * Helpers over the network types of {@link ConnectivityManager} and {@link TelephonyManager}.
 */
public class TelephonyManagerUtils {

  /**
   * Whether a connection of this type and subtype is slow: a mobile connection over a 2G network
   * (GPRS, EDGE, CDMA, 1xRTT, iDEN). Wi-Fi and faster mobile networks are not.
   */
  public static boolean isConnectionSlow(int type, int subtype) {
    if (type != ConnectivityManager.TYPE_MOBILE) {
      return false;
    }
    switch (subtype) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return true;
      default:
        return false;
    }
  }
}

package com.facebook.powermanagement;

import com.facebook.http.observer.AbstractFbHttpFlowObserver;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

/**
 * An AbstractFbHttpFlowObserver that notifies
 * NetworkActivityBroadcastManager that network traffic has happened.
 */
public class NetworkActivityFbHttpClientObserver extends AbstractFbHttpFlowObserver {
  private final NetworkActivityBroadcastManager mNetworkActivityBroadcastManager;

  /**
   * Holds the shared manager so every observer feeds the same throttle.
   */
  public NetworkActivityFbHttpClientObserver(
      NetworkActivityBroadcastManager networkActivityBroadcastManager) {
    mNetworkActivityBroadcastManager = networkActivityBroadcastManager;
  }

  /**
   * Just before the request goes out, we will broadcast that there is active network traffic.
   */
  @Override
  public void preRequestSend(HttpRequest request, HttpContext context) {
    // The base observer's work runs before the broadcast is triggered.
    super.preRequestSend(request, context);

    // Called for every request; NetworkActivityBroadcastManager throttles the resulting
    // broadcasts.
    mNetworkActivityBroadcastManager.informNetworkActivity();
  }
}

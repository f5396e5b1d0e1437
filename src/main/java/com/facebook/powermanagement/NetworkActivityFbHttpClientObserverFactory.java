package com.facebook.powermanagement;

import com.facebook.http.observer.FbHttpFlowObserver;
import com.facebook.http.observer.FbHttpFlowObserverFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory that provides a NetworkActivityFbHttpClientObserver to the http client, so that
 * we can observe network traffic emanating from all http clients.
 */
@Singleton
public class NetworkActivityFbHttpClientObserverFactory implements FbHttpFlowObserverFactory {

  /**
   * Shared singleton, injected once and passed to every observer.
   */
  private final NetworkActivityBroadcastManager mNetworkActivityBroadcastManager;

  @Inject
  public NetworkActivityFbHttpClientObserverFactory(
      NetworkActivityBroadcastManager networkActivityBroadcastManager) {
    mNetworkActivityBroadcastManager = networkActivityBroadcastManager;
  }

  @Override
  public FbHttpFlowObserver get() {
    // A new observer per call, but all share the singleton manager and its throttle state.
    return new NetworkActivityFbHttpClientObserver(mNetworkActivityBroadcastManager);
  }
}

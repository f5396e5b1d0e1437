package com.facebook.powermanagement;

import com.facebook.inject.AbstractProvider;

/**
 * THIS FILE IS GENERATED -- DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *                           DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *                           DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *                           DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *
 * To edit this provider, edit the constructor for
 * com.facebook.powermanagement.NetworkActivityFbHttpClientObserverFactory
 */
public final class NetworkActivityFbHttpClientObserverFactoryAutoProvider extends AbstractProvider<NetworkActivityFbHttpClientObserverFactory> {
  /**
   * The factory takes only this one dependency.
   */
  @Override
  public NetworkActivityFbHttpClientObserverFactory get() {
    // Resolves the singleton manager so the factory and its observers share one throttle.
    return new NetworkActivityFbHttpClientObserverFactory(getInstance(NetworkActivityBroadcastManager.class));
  }
}

package com.facebook.powermanagement;

import com.facebook.base.broadcast.CrossFbAppBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.time.Clock;
import com.facebook.inject.AbstractProvider;

/**
 * THIS FILE IS GENERATED -- DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *                           DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *                           DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *                           DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *
 * To edit this provider, edit the constructor for
 * com.facebook.powermanagement.NetworkActivityBroadcastManager
 */
public final class NetworkActivityBroadcastManagerAutoProvider extends AbstractProvider<NetworkActivityBroadcastManager> {
  /**
   * Builds a new instance per call; the singleton scope in the binding limits it to one.
   */
  @Override
  public NetworkActivityBroadcastManager get() {
    // The qualifier selects the cross-app broadcast manager. Arguments must follow the
    // constructor's parameter order.
    return new NetworkActivityBroadcastManager(getInstance(FbBroadcastManager.class, CrossFbAppBroadcast.class), getInstance(Clock.class));
  }
}

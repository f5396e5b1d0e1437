package com.facebook.powermanagement;

import android.support.v4.content.LocalBroadcastManager;

import com.facebook.base.broadcast.CrossFbAppBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.executors.ForUiThreadWakeup;
import com.facebook.common.hardware.FbNetworkManager;
import com.facebook.common.time.Clock;
import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ScheduledExecutorService;

/**
 * THIS FILE IS GENERATED -- DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *                           DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *                           DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *                           DO NOT MODIFY (EXCEPT FOR COMMENTS) --
 *
 * To edit this provider, edit the constructor for
 * com.facebook.powermanagement.RadioPowerManager
 */
public final class RadioPowerManagerAutoProvider extends AbstractProvider<RadioPowerManager> {
  /**
   * Builds a new instance per call; the singleton scope in the binding keeps it to one.
   */
  @Override
  public RadioPowerManager get() {
    // Qualifiers pick the cross-app broadcast manager and the UI-thread-wakeup executor. Arguments
    // must stay in the constructor's parameter order for RadioPowerManager.
    return new RadioPowerManager(getInstance(LocalBroadcastManager.class), getInstance(ScheduledExecutorService.class, ForUiThreadWakeup.class), getInstance(FbNetworkManager.class), getInstance(FbBroadcastManager.class, CrossFbAppBroadcast.class), getInstance(Clock.class));
  }
}

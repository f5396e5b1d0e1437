/*
 * Signals the injected AppInitLock that app initialization is complete whenever the init-completed
 * callback fires.
 */
package com.facebook.common.init;

import com.google.common.base.Preconditions;

import javax.inject.Inject;

/**
 * InitCompletedListener to unlock AppInitLock.
 */
public class AppInitCompleteInitializer implements InitCompletedListener {

  private final AppInitLock mAppInitLock;

  @Inject
  public AppInitCompleteInitializer(AppInitLock appInitLock) {
    // Fails fast on a null lock, so onInitCompleted never dereferences null.
    mAppInitLock = Preconditions.checkNotNull(appInitLock);
  }

  @Override
  public void onInitCompleted() {
    mAppInitLock.notifyAppInitializationComplete();
  }

}

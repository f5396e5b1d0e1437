package com.facebook.common.noncriticalinit;

import com.facebook.common.init.InitCompletedListener;

import javax.inject.Inject;

/**
 * This listener is responsible for listening on app initialization complete and then notifying the
 * {@link AppUILoadLock} it is OK to proceed with showing the UI.
 */
class NonCriticalInitCompleteListener implements InitCompletedListener {

  private final AppUILoadLock mAppUILoadLock;

  @Inject
  public NonCriticalInitCompleteListener(AppUILoadLock appInitLock) {
    mAppUILoadLock = appInitLock;
  }

  /**
   * NonCriticalInitializer calls this after every after-UI-loaded initializer has run. It releases
   * the lock that holds back the UI.
   */
  @Override
  public void onInitCompleted() {
    mAppUILoadLock.notifyAppInitializationComplete();
  }
}

package com.facebook.common.noncriticalinit;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.init.AppInitLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is responsible for blocking first draw/UI if necessary. It will block until the
 * {@link NonCriticalInitCompleteListener#onInitCompleted()} message is received.
 */
@Singleton
public class AppUILoadLock extends AppInitLock {
  @Inject
  public AppUILoadLock(AndroidThreadUtil androidThreadUtil) {
    super(androidThreadUtil);
  }

  /**
   * This override only delegates to the superclass. It makes the protected method callable from
   * NonCriticalInitCompleteListener, which is in this package.
   */
  @Override
  protected void notifyAppInitializationComplete() {
    super.notifyAppInitializationComplete();
  }
}

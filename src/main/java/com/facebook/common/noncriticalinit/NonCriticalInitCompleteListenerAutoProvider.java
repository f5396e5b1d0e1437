/*
 * Builds a NonCriticalInitCompleteListener around the injector's AppUILoadLock, so the listener's
 * onInitCompleted notifies that lock.
 */
package com.facebook.common.noncriticalinit;

import com.facebook.inject.AbstractProvider;

public final class NonCriticalInitCompleteListenerAutoProvider extends AbstractProvider<NonCriticalInitCompleteListener> {
  @Override
  public NonCriticalInitCompleteListener get() {
    return new NonCriticalInitCompleteListener(getInstance(AppUILoadLock.class));
  }
}

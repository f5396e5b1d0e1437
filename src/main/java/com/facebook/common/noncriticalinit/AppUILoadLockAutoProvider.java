/*
 * Builds a new AppUILoadLock on every get call, passing it the AndroidThreadUtil instance the
 * injector resolves.
 */
package com.facebook.common.noncriticalinit;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.inject.AbstractProvider;

public final class AppUILoadLockAutoProvider extends AbstractProvider<AppUILoadLock> {
  @Override
  public AppUILoadLock get() {
    return new AppUILoadLock(getInstance(AndroidThreadUtil.class));
  }
}

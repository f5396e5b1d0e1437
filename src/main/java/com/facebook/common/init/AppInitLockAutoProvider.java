/*
 * Supplies AppInitLock to the injector, building a new lock on each get call with the
 * AndroidThreadUtil resolved from the injector.
 */
package com.facebook.common.init;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.inject.AbstractProvider;

/**
 * Auto generated provider for {@link AppInitLock}
 */
public final class AppInitLockAutoProvider extends AbstractProvider<AppInitLock> {
  @Override
  public AppInitLock get() {
    return new AppInitLock(getInstance(AndroidThreadUtil.class));
  }
}

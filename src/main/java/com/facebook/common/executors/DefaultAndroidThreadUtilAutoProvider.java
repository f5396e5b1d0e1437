/*
 * Supplies AndroidThreadUtil as DefaultAndroidThreadUtil, passing a lazy ThreadWorkLogger so it is
 * only created when needed.
 */
package com.facebook.common.executors;

import com.facebook.inject.AbstractProvider;

public final class DefaultAndroidThreadUtilAutoProvider extends AbstractProvider<AndroidThreadUtil> {
  @Override
  public AndroidThreadUtil get() {
    return new DefaultAndroidThreadUtil(
      getLazy(ThreadWorkLogger.class)
    );
  }
}

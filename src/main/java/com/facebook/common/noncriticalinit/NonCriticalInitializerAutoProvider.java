/*
 * Constructs a NonCriticalInitializer from injector bindings. The initializer and listener
 * arguments are lazy sets of the INeedInit and InitCompletedListener bindings tagged with
 * NeedsAfterUILoadedInitOnBackgroundThread. The logger, clock, profiling util and choreographer
 * are fetched directly, in the same order the constructor declares them.
 */
package com.facebook.common.noncriticalinit;

import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.common.appchoreographer.AppChoreographer;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.InitCompletedListener;
import com.facebook.common.init.InitializerProfilingUtil;
import com.facebook.common.time.MonotonicClock;
import com.facebook.inject.AbstractProvider;

public final class NonCriticalInitializerAutoProvider extends AbstractProvider<NonCriticalInitializer> {
  @Override
  public NonCriticalInitializer get() {
    return new NonCriticalInitializer(
      getLazySet(INeedInit.class, NeedsAfterUILoadedInitOnBackgroundThread.class),
      getLazySet(InitCompletedListener.class, NeedsAfterUILoadedInitOnBackgroundThread.class),
      getInstance(PerformanceLogger.class),
      getInstance(MonotonicClock.class),
      getInstance(InitializerProfilingUtil.class),
      getInstance(AppChoreographer.class));
  }
}

/*
 * Supplies InitializerProfilingUtil to the injector, building a new instance on each get call with
 * the MonotonicClock resolved from the injector.
 */
package com.facebook.common.init;

import com.facebook.common.time.MonotonicClock;
import com.facebook.inject.AbstractProvider;

/**
 * Auto generated provider for {@link InitializerProfilingUtil}
 */
public final class InitializerProfilingUtilAutoProvider extends AbstractProvider<InitializerProfilingUtil> {
  @Override
  public InitializerProfilingUtil get() {
    return new InitializerProfilingUtil(getInstance(MonotonicClock.class));
  }
}

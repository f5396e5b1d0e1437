/*
 * Binds Clock and SystemClock to the same SystemClock instance, and MonotonicClock to a boot-time
 * clock that counts sleep.
 */
package com.facebook.common.time;

import com.facebook.inject.AbstractLibraryModule;

public class TimeModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    bind(Clock.class).toInstance(SystemClock.get());
    bind(SystemClock.class).toInstance(SystemClock.get());
    bind(MonotonicClock.class).toInstance(new RealtimeSinceBootClock());
  }
}

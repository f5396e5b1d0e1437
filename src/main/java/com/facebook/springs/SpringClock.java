/*
 * Implements Clock with wall-clock milliseconds since the epoch, constructible by injection.
 */
package com.facebook.springs;

import com.facebook.common.time.Clock;

import javax.inject.Inject;

public class SpringClock implements Clock {
  @Inject
  public SpringClock() {}
  @Override
  public long now() {
    return System.currentTimeMillis();
  }
}

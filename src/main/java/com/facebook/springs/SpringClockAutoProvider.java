package com.facebook.springs;

import com.facebook.inject.AbstractProvider;

/**
 * Auto generated Provider for SpringClock
 *
 * @see com.facebook.springs.SpringClock
 */
public final class SpringClockAutoProvider extends AbstractProvider<SpringClock> {

  @Override
  public SpringClock get() {
    // Each call builds a new clock, since its binding is unscoped.
    return new SpringClock();
  }

}

/*
 * Builds a SpringSystem for the injection framework by resolving its clock, choreographer wrapper
 * and frame callback wrapper from the injector.
 */
package com.facebook.springs;

import com.facebook.common.time.Clock;
import com.facebook.inject.AbstractProvider;
import com.facebook.ui.choreographer.ChoreographerWrapper;

/**
 * Auto generated Provider for SpringSystem
 *
 * @see com.facebook.springs.SpringSystem
 */
public final class SpringSystemAutoProvider extends AbstractProvider<SpringSystem> {

  @Override
  public SpringSystem get() {
    // A new SpringSystem is built on every call.
    return new SpringSystem(
        getInstance(Clock.class),
        getInstance(ChoreographerWrapper.class),
        getInstance(SpringSystemFrameCallbackWrapper.class));
  }

}

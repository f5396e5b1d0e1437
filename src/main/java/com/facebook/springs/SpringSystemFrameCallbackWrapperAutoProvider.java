/*
 * Gives the injector a new SpringSystemFrameCallbackWrapper on each request; a SpringSystem still
 * has to be attached before frames arrive.
 */
package com.facebook.springs;

import com.facebook.inject.AbstractProvider;

/**
 * Auto generated Provider for SpringSystemFrameCallbackWrapper
 *
 * @see com.facebook.springs.SpringSystemFrameCallbackWrapper
 */
public final class SpringSystemFrameCallbackWrapperAutoProvider extends AbstractProvider<SpringSystemFrameCallbackWrapper> {

  @Override
  public SpringSystemFrameCallbackWrapper get() {
    return new SpringSystemFrameCallbackWrapper();
  }

}

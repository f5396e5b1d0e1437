/*
 * Turns choreographer frame callbacks into SpringSystem loop calls; setSpringSystem must be called
 * before the first frame is delivered.
 */
package com.facebook.springs;

import com.facebook.ui.choreographer.FrameCallbackWrapper;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

public class SpringSystemFrameCallbackWrapper extends FrameCallbackWrapper {
  private SpringSystem mSpringSystem;

  @Inject
  public SpringSystemFrameCallbackWrapper() {}

  public void setSpringSystem(SpringSystem system) {
    mSpringSystem = system;
  }

  @Override
  public void doFrame(long frameTimeNanos) {
    // Fails fast with a NullPointerException when no system has been attached.
    Preconditions.checkNotNull(mSpringSystem);
    mSpringSystem.loop();
  }
}

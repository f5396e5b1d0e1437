package com.facebook.overscroll;

import javax.inject.Inject;

/**
 * The velocity tracker that the overscroll module binds. Nothing in this app asks the injector
 * for it beyond the binding, so it holds no state of its own.
 */
public class PersistentVelocityTracker {
  @Inject
  public PersistentVelocityTracker() {
  }
}

/*
 * Provider the injector calls for a PersistentVelocityTracker, making a new instance on each
 * get().
 */
package com.facebook.overscroll;

import com.facebook.inject.AbstractProvider;

/**
 * Auto generated Provider for PersistentVelocityTracker
 *
 * @see com.facebook.overscroll.PersistentVelocityTracker
 */
public final class PersistentVelocityTrackerAutoProvider
    extends AbstractProvider<PersistentVelocityTracker> {

  @Override
  public PersistentVelocityTracker get() {
    return new PersistentVelocityTracker();
  }
}

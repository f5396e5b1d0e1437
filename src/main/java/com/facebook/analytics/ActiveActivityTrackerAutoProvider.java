/*
 * Injection provider that builds a new ActiveActivityTracker on each get() call, with no
 * dependencies.
 */
package com.facebook.analytics;

import com.facebook.inject.AbstractProvider;

public final class ActiveActivityTrackerAutoProvider extends AbstractProvider<ActiveActivityTracker> {
  @Override public ActiveActivityTracker get() {
    return new ActiveActivityTracker();
  }
}

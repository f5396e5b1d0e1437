/*
 * Builds a QuickExperimentRefresher from the injector, giving it the broadcast manager bound under
 * the LocalBroadcast qualifier, the shared preferences and the clock, each fetched when get() is
 * called.
 */
package com.facebook.abtest.qe.service;

import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.base.broadcast.LocalBroadcast;
import com.facebook.common.time.Clock;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class QuickExperimentRefresherAutoProvider extends AbstractProvider<QuickExperimentRefresher> {
  @Override
  public QuickExperimentRefresher get() {
    return new QuickExperimentRefresher(
            getInstance(FbBroadcastManager.class, LocalBroadcast.class),
            getInstance(FbSharedPreferences.class),
            getInstance(Clock.class));
  }
}

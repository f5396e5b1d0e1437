/*
 * Builds a DashAppFeedConfigLoaderImpl from injector lookups, one per constructor argument in the
 * constructor's order; DashFeedStoreModule binds it with asSingleton.
 */
package com.facebook.dash.feedstore.model;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.common.time.Clock;
import com.facebook.http.protocol.SingleMethodRunner;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class DashAppFeedConfigLoaderImplAutoProvider
    extends AbstractProvider<DashAppFeedConfigLoaderImpl> {
  @Override
  public DashAppFeedConfigLoaderImpl get() {
    // Each argument is resolved on this call, so its binding must exist by then.
    return new DashAppFeedConfigLoaderImpl(
        getInstance(SingleMethodRunner.class),
        getInstance(FetchAppFeedConfigMethod.class),
        getInstance(FbSharedPreferences.class),
        getInstance(Clock.class),
        getInstance(AnalyticsLogger.class));
  }
}

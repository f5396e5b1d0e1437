/*
 * Builds a new DashAppFeedManagerImpl on each get() call, handing its constructor the config
 * loader, shared preferences, secure context helper and analytics logger that the injector
 * resolves, in that order.
 */
package com.facebook.dash.feedstore.model;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.content.SecureContextHelper;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class DashAppFeedManagerImplAutoProvider
    extends AbstractProvider<DashAppFeedManagerImpl> {
  @Override
  public DashAppFeedManagerImpl get() {
    return new DashAppFeedManagerImpl(
        getInstance(DashAppFeedConfigLoader.class),
        getInstance(FbSharedPreferences.class),
        getInstance(SecureContextHelper.class),
        getInstance(AnalyticsLogger.class));
  }
}

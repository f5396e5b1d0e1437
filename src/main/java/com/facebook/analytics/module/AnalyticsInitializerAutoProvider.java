/*
 * Builds the analytics initializer from injected dependencies, a new one on each call to get.
 */
package com.facebook.analytics.module;

import android.content.Context;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.periodicreporters.ClientPeriodicReporters;
import com.facebook.analytics.periodicreporters.IAnalyticsPeriodicEventReporter;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.common.time.Clock;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class AnalyticsInitializerAutoProvider extends AbstractProvider<AnalyticsInitializer> {
  @Override
  public AnalyticsInitializer get() {
    // The set holds the reporters bound under ClientPeriodicReporters; the user id and the
    // device-status flag go in as providers, so the initializer reads them when it asks, not here.
    return new AnalyticsInitializer(
        getSet(IAnalyticsPeriodicEventReporter.class, ClientPeriodicReporters.class),
        getInstance(AnalyticsLogger.class),
        getInstance(Clock.class),
        getProvider(String.class, LoggedInUserId.class),
        getInstance(Context.class),
        getInstance(FbSharedPreferences.class),
        getProvider(Boolean.class, IsPeriodicDeviceStatusEnabled.class));
  }
}

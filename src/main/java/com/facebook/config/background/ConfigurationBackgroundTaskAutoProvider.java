/*
 * Constructs ConfigurationBackgroundTask from the injector. It passes a provider for the
 * ConfigRefreshInterval-qualified Long, so the task re-reads the interval on each check. It also
 * supplies the auth store, preferences, operation factory and clock.
 */
package com.facebook.config.background;

import com.facebook.auth.datastore.LoggedInUserAuthDataStore;
import com.facebook.common.time.Clock;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class ConfigurationBackgroundTaskAutoProvider extends AbstractProvider<ConfigurationBackgroundTask> {
  @Override
  public ConfigurationBackgroundTask get() {
    return new ConfigurationBackgroundTask(getInstance(LoggedInUserAuthDataStore.class), getInstance(FbSharedPreferences.class), getInstance(BlueServiceOperationFactory.class), getProvider(Long.class, ConfigRefreshInterval.class), getInstance(Clock.class));
  }
}

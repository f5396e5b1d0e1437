/*
 * Builds a MemoryCacheManager for the injection framework by looking up each constructor
 * dependency from the injector. The two TriState flags are passed as providers rather than values,
 * so the manager reads them at each low-memory event instead of once at construction.
 */
package com.facebook.cache;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.device.resourcemonitor.ResourceManager;
import com.facebook.inject.AbstractProvider;

public final class MemoryCacheManagerAutoProvider extends AbstractProvider<MemoryCacheManager> {
  @SuppressWarnings("unchecked")
  @Override
  public MemoryCacheManager get() {
    return new MemoryCacheManager(
        getInstance(ResourceManager.class),
        getInstance(MemoryCacheManagerConfig.class),
        getProvider(TriState.class, IsMemoryCacheManagerTrimmingEnabled.class),
        getProvider(TriState.class, IsLoggingEnabledForMemoryCacheTrimming.class),
        getInstance(FbErrorReporter.class),
        getInstance(AnalyticsLogger.class),
        getInstance(Clock.class));
  }
}

/*
 * Builds a new QuickExperimentExpirationStrategy on every get, taking the clock, app type, build
 * info and preferences from the injector. It also passes the whole multibound set of specification
 * holders, which the strategy indexes in its constructor.
 */
package com.facebook.abtest.qe;

import com.facebook.abtest.qe.registry.QuickExperimentSpecificationHolder;
import com.facebook.common.manifest.AppBuildInfo;
import com.facebook.common.time.Clock;
import com.facebook.config.application.FbAppType;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class QuickExperimentExpirationStrategyAutoProvider extends AbstractProvider<QuickExperimentExpirationStrategy> {
  @Override
  public QuickExperimentExpirationStrategy get() {
    return new QuickExperimentExpirationStrategy(getInstance(Clock.class), getInstance(FbAppType.class), getInstance(AppBuildInfo.class), getInstance(FbSharedPreferences.class), getSet(QuickExperimentSpecificationHolder.class));
  }
}

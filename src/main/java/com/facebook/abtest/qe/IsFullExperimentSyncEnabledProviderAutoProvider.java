/*
 * Builds an IsFullExperimentSyncEnabledProvider for the injector, handing it a provider of the
 * TriState bound under IsMeUserAnEmployee rather than a value already resolved.
 */
package com.facebook.abtest.qe;

import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractProvider;

public final class IsFullExperimentSyncEnabledProviderAutoProvider
    extends AbstractProvider<IsFullExperimentSyncEnabledProvider> {
  @Override
  public IsFullExperimentSyncEnabledProvider get() {
    return new IsFullExperimentSyncEnabledProvider(
        getProvider(TriState.class, IsMeUserAnEmployee.class));
  }
}

/*
 * Supplies the injected Boolean that turns on full experiment sync, which is true only while the
 * logged-in user's employee status is a definite YES.
 */
package com.facebook.abtest.qe;

import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractProvider;

import javax.inject.Inject;
import javax.inject.Provider;

public class IsFullExperimentSyncEnabledProvider extends AbstractProvider<Boolean> {
  private final Provider<TriState> mIsLoggedInUserAnEmployeeProvider;

  @Inject
  public IsFullExperimentSyncEnabledProvider(@IsMeUserAnEmployee Provider<TriState> isEmployeeProvider) {
    mIsLoggedInUserAnEmployeeProvider = isEmployeeProvider;
  }

  @Override
  public Boolean get() {
    // Any TriState value other than YES gives false, so sync stays off until employee status is
    // confirmed.
    return mIsLoggedInUserAnEmployeeProvider.get() == TriState.YES;
  }
}

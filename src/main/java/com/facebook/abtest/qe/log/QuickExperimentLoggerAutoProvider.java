/*
 * Builds a QuickExperimentLogger. The operation factory comes from the application injector rather
 * than the current one. The logged-in user id is passed as a provider, so the id is read at each
 * exposure, not at construction.
 */
package com.facebook.abtest.qe.log;

import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.common.time.Clock;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentLoggerAutoProvider
    extends AbstractProvider<QuickExperimentLogger> {
  @Override
  public QuickExperimentLogger get() {
    return new QuickExperimentLogger(
        getApplicationInjector().getInstance(BlueServiceOperationFactory.class),
        getProvider(String.class, LoggedInUserId.class),
        getInstance(Clock.class));
  }
}

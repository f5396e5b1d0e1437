/*
 * Builds a new DashInteractionLogger on each get call and fetches every dependency from the
 * injector. The core-action gate is passed as a provider qualified by
 * AnsibleLogCoreActionsAsCoreEvents, so the logger reads the gate again for each event rather than
 * once here.
 */
package com.facebook.dash.common.analytics;

import com.facebook.analytics.InteractionLogger;
import com.facebook.common.hardware.ScreenPowerState;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.dash.annotation.AnsibleLogCoreActionsAsCoreEvents;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

/**
 * Provider for DashInteractionLogger
 */
public final class DashInteractionLoggerAutoProvider extends AbstractProvider<DashInteractionLogger> {

  @Override
  public DashInteractionLogger get() {
    return new DashInteractionLogger(
        getInstance(InteractionLogger.class),
        getInstance(ScreenPowerState.class),
        getInstance(FbSharedPreferences.class),
        getInstance(Clock.class),
        getProvider(TriState.class, AnsibleLogCoreActionsAsCoreEvents.class));
  }
}

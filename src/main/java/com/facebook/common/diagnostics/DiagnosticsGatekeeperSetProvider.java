/*
 * Supplies a one-element set holding the gatekeeper name whose pref key, in
 * IsDebugLogsEnabledProvider, makes debug logs default to on.
 */
package com.facebook.common.diagnostics;

import com.facebook.gk.GatekeeperSetProvider;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

/**
 * Provides all gatekeepers within the diagnostics project
 */
public class DiagnosticsGatekeeperSetProvider implements GatekeeperSetProvider {

  public static final String DEBUG_LOGS_DEFAULTED_ON = "debug_logs_defaulted_on_android";

  @Inject
  public DiagnosticsGatekeeperSetProvider() {}

  @Override
  public ImmutableSet<String> getGatekeeperSet() {
    return ImmutableSet.of(DEBUG_LOGS_DEFAULTED_ON);
  }
}

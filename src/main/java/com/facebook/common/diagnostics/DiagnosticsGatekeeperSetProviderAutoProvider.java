package com.facebook.common.diagnostics;

import com.facebook.inject.AbstractProvider;

/**
 * Auto-generated class to provide instances of {@link DiagnosticsGatekeeperSetProvider}.
 */
public final class DiagnosticsGatekeeperSetProviderAutoProvider extends AbstractProvider<DiagnosticsGatekeeperSetProvider> {
  /**
   * The provider holds no state, so a fresh instance per call is fine.
   */
  @Override
  public DiagnosticsGatekeeperSetProvider get() {
    return new DiagnosticsGatekeeperSetProvider();
  }
}

/*
 * Builds a StubFbErrorReporter, passing it the TriState provider qualified by IsMeUserAnEmployee,
 * which it queries when soft errors ask to fail harder.
 */
package com.facebook.common.errorreporting;

import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractProvider;

public final class StubFbErrorReporterAutoProvider extends AbstractProvider<StubFbErrorReporter> {
  @Override
  public StubFbErrorReporter get() {
    return new StubFbErrorReporter(
      getProvider(TriState.class, IsMeUserAnEmployee.class)
    );
  }
}

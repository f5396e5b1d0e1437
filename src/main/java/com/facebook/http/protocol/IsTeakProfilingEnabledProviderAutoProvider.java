/*
 * Creates a new IsTeakProfilingEnabledProvider on each get call and wires in the
 * FbSharedPreferences instance that getInstance returns.
 */
package com.facebook.http.protocol;

import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class IsTeakProfilingEnabledProviderAutoProvider extends AbstractProvider<IsTeakProfilingEnabledProvider> {
  @Override
  public IsTeakProfilingEnabledProvider get() {
    return new IsTeakProfilingEnabledProvider(
        getInstance(FbSharedPreferences.class));
  }
}

/*
 * Creates a new IsWirehogProfilingEnabledProvider on each get call and wires in the
 * FbSharedPreferences instance that getInstance returns.
 */
package com.facebook.http.protocol;

import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class IsWirehogProfilingEnabledProviderAutoProvider extends AbstractProvider<IsWirehogProfilingEnabledProvider> {
  @Override
  public IsWirehogProfilingEnabledProvider get() {
    return new IsWirehogProfilingEnabledProvider(
        getInstance(FbSharedPreferences.class));
  }
}

/*
 * Creates a new IsPhpProfilingEnabledProvider on each get call and wires in the
 * FbSharedPreferences instance that getInstance returns.
 */
package com.facebook.http.protocol;

import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class IsPhpProfilingEnabledProviderAutoProvider extends AbstractProvider<IsPhpProfilingEnabledProvider> {
  @Override
  public IsPhpProfilingEnabledProvider get() {
    return new IsPhpProfilingEnabledProvider(
        getInstance(FbSharedPreferences.class));
  }
}

/*
 * Builds an IsDebugLogsEnabledProvider from the FbSharedPreferences instance that getInstance
 * looks up from the injector.
 */
package com.facebook.common.diagnostics;

import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

/**
 * Auto-generated class to provide instances of {@link IsDebugLogsEnabledProvider}.
 */
public final class IsDebugLogsEnabledProviderAutoProvider extends AbstractProvider<IsDebugLogsEnabledProvider> {
  @Override
  public IsDebugLogsEnabledProvider get() {
    return new IsDebugLogsEnabledProvider(getInstance(FbSharedPreferences.class));
  }
}

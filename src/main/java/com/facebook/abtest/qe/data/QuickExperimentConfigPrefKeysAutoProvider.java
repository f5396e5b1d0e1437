/*
 * Builds the preference key holder for the injector; it has no dependencies, so each call makes a
 * new one.
 */
package com.facebook.abtest.qe.data;

import com.facebook.inject.AbstractProvider;

public final class QuickExperimentConfigPrefKeysAutoProvider
    extends AbstractProvider<QuickExperimentConfigPrefKeys> {
  @Override
  public QuickExperimentConfigPrefKeys get() {
    return new QuickExperimentConfigPrefKeys();
  }
}

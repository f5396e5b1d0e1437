/*
 * Returns a new QuickExperimentInfoAdapterFactory, which takes no dependencies, each time get is
 * called.
 */
package com.facebook.abtest.qe.framework;

import com.facebook.inject.AbstractProvider;

public final class QuickExperimentInfoAdapterFactoryAutoProvider
    extends AbstractProvider<QuickExperimentInfoAdapterFactory> {
  @Override
  public QuickExperimentInfoAdapterFactory get() {
    return new QuickExperimentInfoAdapterFactory();
  }
}

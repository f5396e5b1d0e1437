/*
 * Supplies QuickExperimentAppRestarter to the injector, constructing a new one on each get() call.
 */
package com.facebook.abtest.qe.service;

import com.facebook.inject.AbstractProvider;

public final class QuickExperimentAppRestarterAutoProvider
    extends AbstractProvider<QuickExperimentAppRestarter> {
  @Override
  public QuickExperimentAppRestarter get() {
    return new QuickExperimentAppRestarter();
  }
}

package com.facebook.abtest.qe.framework;

import javax.inject.Inject;

/**
 * Bound by QuickExperimentClientModule for the app's code to adapt experiment infos; nothing in
 * this app asks it for an adapter, so it offers none.
 */
public class QuickExperimentInfoAdapterFactory {
  @Inject
  public QuickExperimentInfoAdapterFactory() {
  }
}

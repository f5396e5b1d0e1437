package com.facebook.abtest.qe.service;

import javax.inject.Inject;

/**
 * Bound for every process by QuickExperimentClientModule; nothing in this app asks it for a
 * restart, so it holds no members beyond its constructor (the settings screen restarts through
 * com.facebook.apprestarter.AppRestarter itself).
 */
public class QuickExperimentAppRestarter {
  @Inject
  public QuickExperimentAppRestarter() {
  }
}

package com.facebook.abtest.qe.experiments;

import javax.inject.Inject;

/**
 * Bound by QuickExperimentClientModule for an experiment on deleting the database; this app
 * registers no such experiment and nothing asks it anything, so it holds nothing.
 */
public class DbDeletionExperiment {
  @Inject
  public DbDeletionExperiment() {
  }
}

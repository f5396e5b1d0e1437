/*
 * Hands the injector a new DbDeletionExperiment on each get; the class takes no dependencies.
 */
package com.facebook.abtest.qe.experiments;

import com.facebook.inject.AbstractProvider;

public final class DbDeletionExperimentAutoProvider extends AbstractProvider<DbDeletionExperiment> {
  @Override
  public DbDeletionExperiment get() {
    return new DbDeletionExperiment();
  }
}

/*
 * Builds the table handler for the injector around the QuickExperimentDbSupplier instance, which
 * supplies the database it reads and writes.
 */
package com.facebook.abtest.qe.db;

import com.facebook.inject.AbstractProvider;

public final class ExperimentsProviderTableAutoProvider
    extends AbstractProvider<ExperimentsProviderTable> {
  @Override
  public ExperimentsProviderTable get() {
    return new ExperimentsProviderTable(getInstance(QuickExperimentDbSupplier.class));
  }
}

/*
 * Builds the contract for the injector from the DatabaseProcessRegistry, which the contract asks
 * for the authority of the owning process's provider.
 */
package com.facebook.abtest.qe.db;

import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentContractAutoProvider
    extends AbstractProvider<QuickExperimentContract> {
  @Override
  public QuickExperimentContract get() {
    return new QuickExperimentContract(getInstance(DatabaseProcessRegistry.class));
  }
}

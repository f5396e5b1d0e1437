/*
 * Builds a DbPropertiesContract for the injector, passing it the DatabaseProcessRegistry instance
 * the injector resolves.
 */
package com.facebook.database.properties;

import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.inject.AbstractProvider;

public final class DbPropertiesContractAutoProvider extends AbstractProvider<DbPropertiesContract> {
  @Override
  public DbPropertiesContract get() {
    return new DbPropertiesContract(getInstance(DatabaseProcessRegistry.class));
  }
}

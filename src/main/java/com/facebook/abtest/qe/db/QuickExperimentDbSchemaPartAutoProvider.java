/*
 * Builds the schema part for the injector; it has no dependencies, so each call makes a new one.
 */
package com.facebook.abtest.qe.db;

import com.facebook.inject.AbstractProvider;

public final class QuickExperimentDbSchemaPartAutoProvider
    extends AbstractProvider<QuickExperimentDbSchemaPart> {
  @Override
  public QuickExperimentDbSchemaPart get() {
    return new QuickExperimentDbSchemaPart();
  }
}

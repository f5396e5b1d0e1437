/*
 * Builds the memory cache for the injector from the ReadExperimentsHandler instance and the whole
 * set of QuickExperimentSpecificationHolder, whose experiments' names become the cache's
 * registered names.
 */
package com.facebook.abtest.qe.cache;

import com.facebook.abtest.qe.db.ReadExperimentsHandler;
import com.facebook.abtest.qe.registry.QuickExperimentSpecificationHolder;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentMemoryCacheImplAutoProvider
    extends AbstractProvider<QuickExperimentMemoryCacheImpl> {
  @Override
  public QuickExperimentMemoryCacheImpl get() {
    return new QuickExperimentMemoryCacheImpl(
        getInstance(ReadExperimentsHandler.class),
        getSet(QuickExperimentSpecificationHolder.class));
  }
}

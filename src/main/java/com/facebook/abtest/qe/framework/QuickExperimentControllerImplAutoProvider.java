/*
 * Creates a QuickExperimentControllerImpl from the injector's memory cache, expiration strategy
 * and exposure logger; each get builds a new controller around whatever instances the injector
 * returns for those three types.
 */
package com.facebook.abtest.qe.framework;

import com.facebook.abtest.qe.QuickExperimentExpirationStrategy;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.log.QuickExperimentLogger;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentControllerImplAutoProvider
    extends AbstractProvider<QuickExperimentControllerImpl> {
  @Override
  public QuickExperimentControllerImpl get() {
    return new QuickExperimentControllerImpl(
        getInstance(QuickExperimentMemoryCache.class),
        getInstance(QuickExperimentExpirationStrategy.class),
        getInstance(QuickExperimentLogger.class));
  }
}

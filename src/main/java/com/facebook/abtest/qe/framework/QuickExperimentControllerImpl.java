package com.facebook.abtest.qe.framework;

import com.facebook.abtest.qe.QuickExperimentExpirationStrategy;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.log.QuickExperimentLogger;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Reads the memory cache, asks the expiration strategy on each call, so an override of the TTL
 * applies at once, and logs the exposure of each info it returns.
 */
public class QuickExperimentControllerImpl implements QuickExperimentController {
  private final QuickExperimentMemoryCache mQuickExperimentMemoryCache;
  private final QuickExperimentExpirationStrategy mExpirationStrategy;
  private final QuickExperimentLogger mQuickExperimentLogger;

  @Inject
  public QuickExperimentControllerImpl(
      QuickExperimentMemoryCache quickExperimentMemoryCache,
      QuickExperimentExpirationStrategy expirationStrategy,
      QuickExperimentLogger quickExperimentLogger) {
    mQuickExperimentMemoryCache = quickExperimentMemoryCache;
    mExpirationStrategy = expirationStrategy;
    mQuickExperimentLogger = quickExperimentLogger;
  }

  @Override
  @Nullable
  public QuickExperimentInfo getExperimentInfo(String experimentName) {
    if (mExpirationStrategy.isExperimentExpired(experimentName)) {
      return null;
    }
    QuickExperimentInfo info = mQuickExperimentMemoryCache.getExperimentInfo(experimentName);
    if (info != null) {
      mQuickExperimentLogger.logExposure(info);
    }
    return info;
  }
}

/*
 * Decides whether a registered quick experiment has expired for this build. The constructor sorts
 * every registered specification once: those aimed at another product, or disabled in the current
 * one, go into a blacklist, and the rest go into a name-to-specification map. isExperimentExpired
 * treats blacklisted names as expired. Otherwise it compares the clock with either a stored
 * override deadline or the build timestamp plus the experiment's TTL. setExperimentTTLOverride
 * writes that override to shared preferences, where it applies to every experiment.
 */
package com.facebook.abtest.qe;

import com.facebook.abtest.qe.data.QuickExperimentConfigPrefKeys;
import com.facebook.abtest.qe.registry.QuickExperimentSpecification;
import com.facebook.abtest.qe.registry.QuickExperimentSpecificationHolder;
import com.facebook.common.manifest.AppBuildInfo;
import com.facebook.common.time.Clock;
import com.facebook.config.application.FbAppType;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class QuickExperimentExpirationStrategy {

  private final Clock mClock;
  private final FbAppType mCurrentAppType;
  private final AppBuildInfo mAppBuildInfo;
  private final FbSharedPreferences mFbSharedPreferences;

  private final Set<String> mExpireExperimentBlackList;
  private final Map<String, QuickExperimentSpecification> mExperimentNameToSpecification;

  @Inject
  public QuickExperimentExpirationStrategy(
      Clock clock,
      FbAppType currentAppType,
      AppBuildInfo appBuildInfo,
      FbSharedPreferences fbSharedPreferences,
      Set<QuickExperimentSpecificationHolder> quickExperimentSpecifications) {
    mClock = Preconditions.checkNotNull(clock);
    mCurrentAppType = Preconditions.checkNotNull(currentAppType);
    mAppBuildInfo = Preconditions.checkNotNull(appBuildInfo);
    mFbSharedPreferences = Preconditions.checkNotNull(fbSharedPreferences);

    // Set up:
    // - blacklist
    // - experiment -> ttl mapping
    ImmutableSet.Builder<String> blackListBuilder = ImmutableSet.builder();
    Map<String, QuickExperimentSpecification> nameToSpecification = Maps.newHashMap();
    for (QuickExperimentSpecificationHolder specificationHolder : quickExperimentSpecifications) for (QuickExperimentSpecification qe : specificationHolder.getExperiments()) {
      // A null affectedProduct matches any product, but the experiment is still blacklisted if it
      // is disabled for the current product.
      if ((qe.affectedProduct != null && !qe.affectedProduct.equals(mCurrentAppType.getProduct())) ||
          qe.isExperimentDisabledInProduct(mCurrentAppType.getProduct())) {
        blackListBuilder.add(qe.name);
      } else {
        // check that only one QuickExperimentSpecification is registered for this experiment
        if (nameToSpecification.containsKey(qe.name) && nameToSpecification.get(qe.name) != qe) {
          throw new IllegalStateException(
              "Each QuickExperiment can only be registered in one QuickExperimentSpecification. " + qe.name +
                  " is registered in multiple specifications.");
        }
        nameToSpecification.put(qe.name, qe);
      }
    }
    mExpireExperimentBlackList = blackListBuilder.build();
    mExperimentNameToSpecification = ImmutableMap.copyOf(nameToSpecification);
  }

  public boolean isExperimentExpired(String experimentName) {
    boolean isExpired = true;
    if (!mExpireExperimentBlackList.contains(experimentName)) {
      // A name that is neither blacklisted nor registered fails here with IllegalStateException.
      Preconditions.checkState(mExperimentNameToSpecification.containsKey(experimentName), "The experiment wasn't registered");
      long expirationTimeOverride = mFbSharedPreferences.getLong(QuickExperimentConfigPrefKeys.QE_EXPIRE_TTL_MS_OVERRIDE, 0);
      // Zero means no override is set. With an override of 1000 and now at 1500, the experiment is
      // expired whatever its own TTL.
      if (expirationTimeOverride != 0) {
        isExpired = mClock.now() > expirationTimeOverride;
      } else {
        long experimentTTL = mExperimentNameToSpecification.get(experimentName).expirationTime;
        // Example: a build at 1000, now at 4000 and a TTL of 5000 give 3000 <= 5000, so the
        // experiment is not expired; at now 7000 the difference is 6000, so it is expired.
        if ((mClock.now() - mAppBuildInfo.buildUTCTimestamp) <= experimentTTL) {
          isExpired = false;
        }
      }
    }
    return isExpired;
  }

  public void setExperimentTTLOverride(long ttlMs) {
    // The override is stored as an absolute deadline of now plus ttlMs, so ttlMs 0 expires
    // everything from the next tick. Any negative ttlMs stores 0, which clears the override.
    if (ttlMs >= 0) {
      long expirationTimeOverride = mClock.now() + ttlMs;
      mFbSharedPreferences.edit().putLong(QuickExperimentConfigPrefKeys.QE_EXPIRE_TTL_MS_OVERRIDE, expirationTimeOverride).commit();
    } else {
      mFbSharedPreferences.edit().putLong(QuickExperimentConfigPrefKeys.QE_EXPIRE_TTL_MS_OVERRIDE, 0).commit();
    }
  }
}

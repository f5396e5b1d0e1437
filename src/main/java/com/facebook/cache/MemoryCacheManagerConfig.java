package com.facebook.cache;

/**
 * Config object that allows clients to customize the various knobs in the MemoryCacheManager
 * such as the percentage of the caches to trimBy when memory drops, how many attempts
 * should we make etc.
 */
public interface MemoryCacheManagerConfig {
  /**
   * Ratio to which some percentage of the caches should be trimmed to when the
   * heap needs to be trimmed.
   * @return ratio to trim caches to
   */
  double getTrimRatioForFirstPass();

  /**
   * Ratio to which the caches should be trimmed to if the memory hasn't met the
   * minimum availability threshold after the first pass.
   * @return ratio to trim to if trimming against
   */
  double getTrimRatioForSubsequentPasses();

  /**
   * Gets the ratio of the max heap to be available after trimming when the device
   * is a low memory device.
   * @return ratio of the max heap to be available
   */
  double getRatioForMemoryToBeAvailableAfterTrimmingForLowMemoryDevice();

  /**
   * Gets the ratio of the max heap to be available after trimming under default conditions.
   * @return ratio of the max heap to be available
   */
  double getRatioForMemoryToBeAvailableAfterTrimmingForHighMemoryDevice();

  /**
   * Minimum timeout between trims. We do not want to thrash the client unnecessarily by
   * trimming the caches unnecessarily near the low memory hit.
   * @return time between trims
   */
  long getMinMsTimeBetweenTrim();

  /**
   * Since the trimming is an iterative process, limit the amount of attempts so that
   * the client can tune the amount of trimming it's willing to accomodate.
   * @return Max number of passes to trim
   */
  int getMaximumPassesForTrimming();
}

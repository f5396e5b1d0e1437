/*
 * Holds the settings for a MediaCache in mutable fields filled through chained setters, each of
 * which stores its argument unchanged and returns this. Nothing is validated. Fields that are
 * never set keep Java defaults: null for the names, false for the in-memory flag, and zero for the
 * item counts and byte limits.
 */
package com.facebook.ui.media.cache;

import com.google.inject.util.Providers;

import javax.inject.Provider;

/**
 * Implements config parameters for a MediaCache.
 */
public class MediaCacheParams {
  /**
   * Stored apart from cacheName and only passed through by its getter and setter.
   */
  private String cacheType;

  /**
   * The name of the cache.
   */
  private String cacheName;

  /**
   * Defines if the cache will use the in-memory cache level in addition to the file-based cache.
   */
  private boolean isInMemoryEnabled;

  /**
   * Max number of items to store in the cache.
   */
  private int maxItemsInCache;

  /**
   * Target number of items to store in the cache.
   */
  private int targetItemsInCache;

  /**
   * The soft and hard in-memory byte limits are stored independently, so keeping soft at or below
   * hard is up to the caller.
   */
  private int maxBytesInMemorySoft;
  private int maxBytesInMemoryHard;

  /**
   * Defaults to a provider that always yields false, so refresh after write stays off unless
   * another provider is set.
   */
  private Provider<Boolean> refreshAfterWriteEnabledProvider = Providers.of(false);

  public String getCacheType() {
    return cacheType;
  }

  public String getCacheName() {
    return cacheName;
  }

  public boolean isInMemoryEnabled() {
    return isInMemoryEnabled;
  }

  public int getMaxItemsInCache() {
    return maxItemsInCache;
  }

  public int getTargetItemsInCache() {
    return targetItemsInCache;
  }

  public int getMaxBytesInMemorySoft() {
    return maxBytesInMemorySoft;
  }

  public int getMaxBytesInMemoryHard() {
    return maxBytesInMemoryHard;
  }

  public Provider<Boolean> getRefreshAfterWriteEnabledProvider() {
    return refreshAfterWriteEnabledProvider;
  }

  /**
   * Each setter returns this for chaining, as in new
   * MediaCacheParams().setCacheName(name).setMaxItemsInCache(n), and overwrites any earlier value.
   */
  public MediaCacheParams setCacheType(String cacheType) {
    this.cacheType = cacheType;
    return this;
  }

  public MediaCacheParams setCacheName(String cacheName) {
    this.cacheName = cacheName;
    return this;
  }

  public MediaCacheParams setInMemoryEnabled(boolean isInMemoryEnabled) {
    this.isInMemoryEnabled = isInMemoryEnabled;
    return this;
  }

  public MediaCacheParams setMaxItemsInCache(int maxItemsInCache) {
    this.maxItemsInCache = maxItemsInCache;
    return this;
  }

  public MediaCacheParams setTargetItemsInCache(int targetItemsInCache) {
    this.targetItemsInCache = targetItemsInCache;
    return this;
  }

  public MediaCacheParams setMaxBytesInMemoryHard(int maxBytesInMemoryHard) {
    this.maxBytesInMemoryHard = maxBytesInMemoryHard;
    return this;
  }

  public MediaCacheParams setMaxBytesInMemorySoft(int maxBytesInMemorySoft) {
    this.maxBytesInMemorySoft = maxBytesInMemorySoft;
    return this;
  }

  public MediaCacheParams setRefreshAfterWriteEnabledProvider(
      Provider<Boolean> refreshAfterWriteEnabledProvider) {
    this.refreshAfterWriteEnabledProvider = refreshAfterWriteEnabledProvider;
    return this;
  }
}

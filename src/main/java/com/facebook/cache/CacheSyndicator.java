package com.facebook.cache;

import com.facebook.device.resourcemonitor.DiskUsageChangedListener;
import com.facebook.device.resourcemonitor.ResourceManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Joins the app's caches to the device's resources: a memory cache registered here is handed to
 * {@link MemoryCacheManager} with its budget, to be trimmed on low memory, and a disk cache is
 * trimmed to its minimum when ResourceManager finds internal storage low.
 */
@Singleton
public class CacheSyndicator {
  private final MemoryCacheManager mMemoryCacheManager;
  private final Set<BudgetedDiskCache> mDiskCaches = Sets.newLinkedHashSet();
  /**
   * ResourceManager holds its listeners weakly, so this one is kept here.
   */
  private final DiskUsageChangedListener mDiskUsageChangedListener;

  @Inject
  public CacheSyndicator(MemoryCacheManager memoryCacheManager, ResourceManager resourceManager) {
    mMemoryCacheManager = memoryCacheManager;
    mDiskUsageChangedListener = new DiskUsageChangedListener() {
      @Override
      public void onLowDisk() {
        trimDiskCachesToMinimum();
      }
    };
    resourceManager.registerDiskUsageChangedListener(mDiskUsageChangedListener);
  }

  public void register(SyndicatedCache cache) {
    if (cache instanceof BudgetedMemoryCache) {
      ((BudgetedMemoryCache) cache).registerBudgetWithMemoryCacheManager(mMemoryCacheManager);
    }
    if (cache instanceof BudgetedDiskCache) {
      synchronized (mDiskCaches) {
        mDiskCaches.add((BudgetedDiskCache) cache);
      }
    }
  }

  public void unregister(SyndicatedCache cache) {
    if (cache instanceof BudgetedMemoryCache) {
      mMemoryCacheManager.unregisterCacheBudget((BudgetedMemoryCache) cache);
    }
    synchronized (mDiskCaches) {
      mDiskCaches.remove(cache);
    }
  }

  private void trimDiskCachesToMinimum() {
    ImmutableList<BudgetedDiskCache> diskCaches;
    synchronized (mDiskCaches) {
      diskCaches = ImmutableList.copyOf(mDiskCaches);
    }
    for (BudgetedDiskCache diskCache : diskCaches) {
      diskCache.trimToMinimum();
    }
  }
}

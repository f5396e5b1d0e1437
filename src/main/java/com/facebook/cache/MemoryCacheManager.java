/*
 * Trims registered in-memory caches when the resource manager reports low memory. The constructor
 * subscribes a listener that forwards callbacks to the two package-visible handlers, and caches
 * join or leave through a weak map of cache-to-budget entries. An accepted low-memory request
 * first passes a minimum-interval check and an enabled flag. It then sorts the caches, computes a
 * target from the heap figures, and trims every cache in order, pass by pass, until the target is
 * met or the pass cap is hit. Each accepted request updates a three-slot window of freed amounts,
 * pushes custom data to the error reporter, and builds an analytics event that is sent only when
 * logging is enabled.
 */
package com.facebook.cache;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.common.diagnostics.MemoryInfo;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.debug.log.BLog;
import com.facebook.device.resourcemonitor.MemoryUsageChangedListener;
import com.facebook.device.resourcemonitor.ResourceManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Manager for managing interactions between clients and ResourceManager. MemoryBudget
 * must be sent for each registered cache. When receiving a low memory hit, the
 * MemoryCacheManager can sort through the registered cache and trim in those cases for
 * the device to remain responsive and not crash.
 */
@Singleton
public class MemoryCacheManager {
  private static final Class<?> TAG = MemoryCacheManager.class;

  private final ResourceManager mResourceManager;
  private final MemoryCacheManagerConfig mMemoryCacheManagerConfig;
  private final Provider<TriState> mIsTrimmingEnabledProvider;

  private final Provider<TriState> mIsLoggingEnabledForTrimmingProvider;

  private final AnalyticsLogger mAnalyticsLogger;

  private final Clock mClock;

  private final FbErrorReporter mFbErrorReporter;

  /**
   * Counts trims that got past both the rate limit and the enabled check; it is pre-incremented
   * before being reported, so the first report is "1".
   */
  private int mTrimCount = 0;

  private final MemoryUsageChangedListener mMemoryUsageChangedListener;

  /**
   * Key under which the running trim count is stored in the error reporter's custom data.
   */
  public static final String TRIM_COUNT_REPORTING_KEY = "trim_count";
  /**
   * Key under which the formatted window of recent freed amounts, such as "[0,0,4096]", is stored.
   */
  public static final String RECENT_TRIM_FREED_BYTES_REPORTING_KEY = "recent_trim_freed_bytes";
  /**
   * Size of the rolling window: after trims that free 5, 7, 9 and 11, the window holds 7, 9 and
   * 11.
   */
  public static final int TRACK_NUMBER_OF_RECENT_TRIMS = 3;

  /**
   * Clock time of the last accepted low-memory request. Starting at 0 lets the first request
   * through once the clock reads at least the minimum interval.
   */
  private long mLastTrimRequestTime = 0;

  /**
   * Weak keys let a cache drop out of trimming once nothing else strongly references it; a cache
   * registered twice keeps only its latest budget.
   */
  private final Map<BudgetedMemoryCache, MemoryCacheBudget> mCacheBudgets;
  /**
   * Always holds exactly three values, because the constructor seeds three zeros and each trim
   * polls one value before adding one. getRecentTrimMemoryFreedToString relies on this when it
   * indexes slots 0 to 2.
   */
  private LinkedList<Long> mRecentMemoryFreed;

  @Inject
  public MemoryCacheManager(
      ResourceManager resourceManager,
      MemoryCacheManagerConfig memoryCacheManagerConfig,
      @IsMemoryCacheManagerTrimmingEnabled Provider<TriState> isTrimmingEnabledProvider,
      @IsLoggingEnabledForMemoryCacheTrimming Provider<TriState> isLoggingEnabledForTrimming,
      FbErrorReporter errorReporter,
      AnalyticsLogger analyticsLogger,
      Clock clock) {
    mResourceManager =
      Preconditions.checkNotNull(resourceManager, "ResourceManager cannot be null");
    mMemoryCacheManagerConfig = Preconditions.checkNotNull(
        memoryCacheManagerConfig,
        "MemoryCacheManagerConfig cannot be null");
    mIsTrimmingEnabledProvider =
        Preconditions.checkNotNull(isTrimmingEnabledProvider,
            "GK Provider for isTrimmingEnabled cannot be null");
    mIsLoggingEnabledForTrimmingProvider =
        Preconditions.checkNotNull(isLoggingEnabledForTrimming,
            "GK Provider for IsLoggingEnabledForTrimming");
    mAnalyticsLogger = Preconditions.checkNotNull(analyticsLogger,
        "AnalyticsLogger cannot be null");
    mClock = Preconditions.checkNotNull(clock, "Clock cannot be null");
    mFbErrorReporter = errorReporter;
    // Both callbacks are forwarded to package-visible methods so tests can drive them without a
    // resource manager.
    mMemoryUsageChangedListener = new MemoryUsageChangedListener() {
      @Override
      public void onMemoryUsageChanged(MemoryInfo memoryInfo) {
        handleOnMemoryUsageChanged(memoryInfo);
      }

      @Override
      public void onLowMemory(MemoryInfo memoryInfo) {
        handleOnLowMemory(memoryInfo);
      }
    };
    mResourceManager.registerMemoryUsageChangedListener(mMemoryUsageChangedListener);
    mCacheBudgets = new WeakHashMap<BudgetedMemoryCache, MemoryCacheBudget>();
    mRecentMemoryFreed = new LinkedList<Long>();
    // Seeds the window with zeros so the first trims can poll and report three slots.
    for (int i = 0; i < TRACK_NUMBER_OF_RECENT_TRIMS; i++) {
      mRecentMemoryFreed.add(0L);
    }
  }

  /**
   * Registers a cache together with its memory budget so that it can be trimmed
   * when the system runs low on memory.
   *
   * @param cache The cache to register.
   * @param memoryCacheBudget The memory limit budget for the cache.
   */
  public void registerCacheWithBudget(
      BudgetedMemoryCache cache, MemoryCacheBudget memoryCacheBudget) {
    Preconditions.checkNotNull(cache, "BudgetedMemoryCache cannot be null.");
    Preconditions.checkNotNull(memoryCacheBudget, "MemoryCacheBudget cannot be null");
    // An equal key replaces the previously stored budget.
    mCacheBudgets.put(cache, memoryCacheBudget);
  }

  /**
   * Remove cache budgets from being tracked - if the client expects they are going away.
   */
  public void unregisterCacheBudget(BudgetedMemoryCache cache) {
    Preconditions.checkNotNull(cache, "BudgetedMemoryCache cnnont be null");
    // Removing a cache that was never registered leaves the map unchanged.
    mCacheBudgets.remove(cache);
  }

  @VisibleForTesting
  long getLastTrimRequestTime() {
    return mLastTrimRequestTime;
  }

  @VisibleForTesting
  void handleOnMemoryUsageChanged(MemoryInfo memoryInfo) {}

  /**
   * On low memory, trims the registered caches in priority order, pass by pass, until
   * the target amount of memory has been freed or the maximum number of passes is
   * reached. Requests arriving too soon after the previous one are ignored.
   */
  @VisibleForTesting
  void handleOnLowMemory(MemoryInfo memoryInfo) {
    long currentTime = mClock.now();
    // With a 5000 ms minimum and a last request at 10000, a request at 13000 is dropped, while one
    // at 15000 is accepted and becomes the new reference. The time is stored before the enabled
    // check, so a request rejected by that check still starts a new interval.
    if (currentTime - getLastTrimRequestTime() >=
        mMemoryCacheManagerConfig.getMinMsTimeBetweenTrim()) {
      mLastTrimRequestTime = currentTime;
    } else {
      return;
    }
    // Only YES enables trimming; NO and any other state return before any cache is touched.
    if (mIsTrimmingEnabledProvider.get() != TriState.YES) {
      BLog.d(TAG, "GK not enabled, hence not trimming.");
      return;
    }
    // A TreeSet keeps only one of any caches its comparator ranks equal, so such caches collapse
    // into a single entry for this trim.
    TreeSet<BudgetedMemoryCache> sortedMemoryCaches = new TreeSet<BudgetedMemoryCache>(
        new CompareMemoryCachesByPriorityAndLastUsed());
    for (BudgetedMemoryCache cache : mCacheBudgets.keySet()) {
      sortedMemoryCaches.add(cache);
    }
    // Example: a Java max of 64000 at ratio 0.25 gives 16000; with 6000 free and a bitmap estimate
    // of 2000, the target is 12000. A target of zero or less skips the pass loop entirely, leaving
    // the pass count at 0.
    long numberKBytesToFree =
        getMinimumBytesToBeAvailableAfterTrimming(memoryInfo) - memoryInfo.getJavaFree()
        + mResourceManager.getExternalBitmapHeapEstimate();
    long numberKBytesFreed = 0;
    boolean isFirstPass = true;
    double trimRatio = mMemoryCacheManagerConfig.getTrimRatioForFirstPass();
    int passNumber;
    int numberOfCachesTrimmedSoFar = 0;
    HoneyClientEvent event = new HoneyClientEvent("memory_cache_manager_trimmed")
        .setModule("memory_cache_manager");
    // Both the pass cap and the target end the loop. The inner break only leaves the current pass,
    // and the update step still increments passNumber, so passNumber ends as the number of passes
    // started.
    for (passNumber = 0; passNumber < mMemoryCacheManagerConfig.getMaximumPassesForTrimming() &&
             numberKBytesFreed < numberKBytesToFree; passNumber++) {
      // Caches are trimmed in the comparator's order, so the earliest caches shrink first and
      // later ones may be left untouched once the target is met.
      for (BudgetedMemoryCache cache : sortedMemoryCaches) {
        long oldCacheSize = cache.getBytesCount();
        cache.trimBy(trimRatio);
        // The freed amount depends entirely on what each cache reports from getBytesCount before
        // and after trimming.
        numberKBytesFreed += oldCacheSize - cache.getBytesCount();

        // The running index keeps parameter keys unique across passes. isFirstPass is what is
        // recorded as the is_exceeding_budget value.
        addCacheTrimData(
            event,
            cache,
            oldCacheSize,
            isFirstPass,
            numberOfCachesTrimmedSoFar);
        numberOfCachesTrimmedSoFar++;
        if (numberKBytesFreed >= numberKBytesToFree) {
          break;
        }
      }
      // The ratio switches once, after the first pass, whether or not that pass ran over every
      // cache.
      if (isFirstPass) {
        trimRatio = mMemoryCacheManagerConfig.getTrimRatioForSubsequentPasses();
        isFirstPass = false;
      }
    }

    // Dropping the oldest value before appending the newest keeps the window at three entries.
    mRecentMemoryFreed.poll();
    mRecentMemoryFreed.add(numberKBytesFreed);
    BLog.d(TAG, "Memory Freed " + numberKBytesFreed + ",  Target: " + numberKBytesToFree);
    mFbErrorReporter.putCustomData(TRIM_COUNT_REPORTING_KEY, Integer.toString(++mTrimCount));
    mFbErrorReporter.putCustomData(
        RECENT_TRIM_FREED_BYTES_REPORTING_KEY,
        getRecentTrimMemoryFreedToString());
    // The heap figures logged are the ones received with the callback, taken before any trimming.
    addDataForNumberOfPasses(event, passNumber, memoryInfo, numberKBytesFreed);
    logEvent(event);
  }

  /**
   * new_size is read after trimBy, so old_size and new_size bracket a single trim of one cache.
   */
  private void addCacheTrimData(
      HoneyClientEvent event,
      BudgetedMemoryCache cache,
      long oldSize,
      boolean isExceedingBudget,
      int cacheTrimmedSoFar) {
    event.addParameter(
        "cache_name_" + cacheTrimmedSoFar, cache.getName())
        .addParameter("old_size_" + cacheTrimmedSoFar, oldSize)
        .addParameter("new_size_" + cacheTrimmedSoFar, cache.getBytesCount())
        .addParameter("is_exceeding_budget_" + cacheTrimmedSoFar, isExceedingBudget);
  }

  private void addDataForNumberOfPasses(
      HoneyClientEvent event,
      int passNumber,
      MemoryInfo initialMemoryInfo,
      long numberKBytesFreed) {
    event.addParameter("java_free", initialMemoryInfo.getJavaFree())
        .addParameter("java_max", initialMemoryInfo.getJavaMax())
        .addParameter("native_free", initialMemoryInfo.getNativeFree())
        .addParameter("native_max", initialMemoryInfo.getNativeMax())
        .addParameter("number_passes", passNumber)
        .addParameter("memory_freed", numberKBytesFreed);
  }

  private void logEvent(HoneyClientEvent event) {
    // The event is always assembled during a trim but is only reported when this flag is YES.
    if (mIsLoggingEnabledForTrimmingProvider.get() == TriState.YES) {
      mAnalyticsLogger.reportCoreEvent(event);
    }
  }

  /**
   * Returns the number of bytes that should be available in the heap after trimming,
   * as a ratio of the max Java heap that depends on whether the device is a low memory
   * device.
   */
  @VisibleForTesting
  long getMinimumBytesToBeAvailableAfterTrimming(MemoryInfo memoryInfo) {
    // The product is truncated toward zero: a Java max of 100001 at ratio 0.3 gives 30000.
    if (memoryInfo.isLowMemoryDevice()) {
      return (long) (memoryInfo.getJavaMax() *
          mMemoryCacheManagerConfig.getRatioForMemoryToBeAvailableAfterTrimmingForLowMemoryDevice());
    }
    return (long) (memoryInfo.getJavaMax() *
        mMemoryCacheManagerConfig.getRatioForMemoryToBeAvailableAfterTrimmingForHighMemoryDevice());
  }

  private String getRecentTrimMemoryFreedToString() {
    // Appends each slot followed by a comma, then turns the final comma into ']', for example
    // "[0,512,4096]".
    StringBuilder outputRecentMemoryFreed = new StringBuilder();
    outputRecentMemoryFreed.append("[");
    for (int i = 0; i < TRACK_NUMBER_OF_RECENT_TRIMS; i++) {
      outputRecentMemoryFreed.append(Long.toString(mRecentMemoryFreed.get(i)));
      outputRecentMemoryFreed.append(",");
    }
    outputRecentMemoryFreed.setCharAt(outputRecentMemoryFreed.length() - 1, ']');
    return outputRecentMemoryFreed.toString();
  }
}

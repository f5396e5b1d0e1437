/*
 * Keeps a size-budgeted file cache on top of a DiskStorage, and every read, write, trim and
 * cleanup runs inside a storage session through executeInStorage. It keeps a running byte total
 * and entry count. These are recounted from the storage entries when unknown (-1) or every 30
 * minutes, and changed step by step on commit and eviction in between. Each insert first evicts
 * the oldest entries down to 90% of a byte limit, taken from a high or low provider by free disk
 * space, then writes a temp file and commits it with its metadata. clearOldEntries drops expired
 * entries, and the nested SyndicatedFileCache lets a CacheSyndicator trim by ratio. Hits, misses,
 * exceptions and evictions go to a CacheTracker, and anomalies go to the error reporter.
 */
package com.facebook.ui.media.cache;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.cache.CacheCounterType;
import com.facebook.analytics.cache.CacheTracker;
import com.facebook.analytics.cache.CacheType;
import com.facebook.cache.BudgetedDiskCache;
import com.facebook.cache.CacheSyndicator;
import com.facebook.common.binaryresource.FileBinaryResource;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.debug.log.BLog;
import com.facebook.ui.disk.DiskUsageUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.google.common.primitives.Longs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Provider;

@ThreadSafe
public class DiskStorageCache<KEY extends MediaCacheKey>
    implements FileCache<KEY, FileBinaryResource> {

  private static final long DEFAULT_DISK_VALUES_CLEAN_PERIOD_MS = (long) 5 * 86400 * 1000; // 5 days

  /**
   * Running total of cached bytes; -1 means unknown and makes the next maybeUpdateFileCacheSize
   * recount from storage. Between recounts it only reflects changes made through this class.
   */
  private long mFileCacheSize = FILE_CACHE_SIZE_UNINITIALIZED;
  private int mFileCacheCount = FILE_CACHE_COUNT_UNINITIALIZED;
  /**
   * Current byte limit, chosen by updateFileCacheSizeUpperBound; mSetMaxBytesInFiles records
   * whether it has been chosen yet, because getMaxBytesInFiles falls back to the high provider
   * until then.
   */
  private long mMaxBytesInFiles;
  private boolean mSetMaxBytesInFiles;
  private final SyndicatedFileCache mSyndicatedFileCache;
  private final Provider<Long> mMaxBytesInFilesLowProvider;
  private final Provider<Long> mMaxBytesInFilesHighProvider;
  private final ZeroBytesBugReporter mZeroBytesBugReporter;
  private final Provider<Long> mCacheExpirationProvider;
  // the minimum number of bytes we should have in the cache such that we can successfully
  // write to it. This is needed because we cap the amount of data our cache can use in the
  // 'mMaxBytesInFiles' field but we can still write to the disk if we have space *beyond* that
  // as long as the disk volume is not full.
  private final long mMinimumFileSize;

  private DiskStorage<KEY> mStorage;

  private DiskUsageUtil mDiskUsageUtil;
  private final FbErrorReporter mErrorReporter;
  private final Clock mClock;
  private final CacheTracker mFileCacheTracker;
  /**
   * Measures time since the last full recount; it is not running before the first one, and that
   * alone forces a recount.
   */
  private final Stopwatch mCacheSizeTimer;

  private static final long FILE_CACHE_SIZE_UNINITIALIZED = -1;
  private static final int FILE_CACHE_COUNT_UNINITIALIZED = -1;
  public static final int START_OF_VERSIONING = 1;

  // Refresh the cache size every 30 minutes.
  private static final long FILECACHE_SIZE_UPDATE_PERIOD_MS = 30 * 60 * 1000;
  /**
   * Smallest trim ratio trimToMinimum will act on; ratios of 0.02 or less leave the cache alone.
   */
  private static final double TRIMMING_LOWER_BOUND = 0.02;
  // Allows for a reasonable amount of clock drift. A file with a timestamp more than
  // 2 hours in the future suggests that the user's clock has changed significantly.
  private static final long FUTURE_TIMESTAMP_THRESHOLD_MS = 2 * 60 * 60 * 1000;

  private static Class<?> TAG = DiskStorageCache.class;

  /**
   * Set of essential parameters to construct instances of this class.
   */
  public static class Params {
    public final long mMinimumFileSize;
    public final Provider<Long> mMaxBytesInFilesLowProvider;
    public final Provider<Long> mMaxBytesInFilesHighProvider;
    /**
     * Handed to ZeroBytesBugReporter together with the cache directory.
     */
    public final Provider<TriState> mShouldWtfOnFileCacheWritingProvider;
    /**
     * Expiration in whole days; CacheExpirationProvider turns it into milliseconds and uses the
     * five-day default when the provider is null, yields null or yields a negative number.
     */
    public final Provider<Integer> mCacheExpirationProvider;

    public Params(
        final long minimumFileSize,
        final Provider<Long> maxBytesInFilesLowProvider,
        final Provider<Long> maxBytesInFilesHighProvider,
        final Provider<TriState> shouldWtfOnFileCacheWritingProvider,
        final Provider<Integer> cacheExpirationProvider) {
      mMinimumFileSize = minimumFileSize;
      mMaxBytesInFilesLowProvider = maxBytesInFilesLowProvider;
      mMaxBytesInFilesHighProvider = maxBytesInFilesHighProvider;
      mShouldWtfOnFileCacheWritingProvider = shouldWtfOnFileCacheWritingProvider;
      mCacheExpirationProvider = cacheExpirationProvider;
    }
  }

  /**
   * Only stores collaborators and builds helpers; nothing touches the disk, so the size stays
   * unknown until the first session that recounts it.
   */
  public DiskStorageCache(
      DiskStorage<KEY> storage,
      FbErrorReporter errorReporter,
      DiskUsageUtil diskUsageUtil,
      CacheTracker.Factory cacheTrackerFactory,
      Clock clock,
      String cacheName,
      Params params,
      File cacheDirectoryForWtfReport) {
    mClock = clock;
    mMaxBytesInFilesLowProvider = params.mMaxBytesInFilesLowProvider;
    mMaxBytesInFilesHighProvider = params.mMaxBytesInFilesHighProvider;
    mDiskUsageUtil = diskUsageUtil;
    mErrorReporter = errorReporter;
    mStorage = storage;
    mCacheSizeTimer = new Stopwatch();
    mSyndicatedFileCache = new SyndicatedFileCache();
    // Tracker names get a "_file" suffix, e.g. cache name "image" gives "image_file".
    mFileCacheTracker = cacheTrackerFactory.forName(cacheName + "_file");
    mMinimumFileSize = params.mMinimumFileSize;
    // Wraps the day-based provider so getDiskValuesCleanPeriodInMs always receives milliseconds.
    mCacheExpirationProvider = new CacheExpirationProvider(params.mCacheExpirationProvider);
    mZeroBytesBugReporter = new ZeroBytesBugReporter(
        params.mShouldWtfOnFileCacheWritingProvider,
        cacheDirectoryForWtfReport);
  }

  @Override
  public void generatePeriodicEvents(String cacheName, HoneyClientEvent event) {
    // The size is reported only once it has been counted; while it is -1 the event gets no
    // parameter.
    if (mFileCacheSize != FILE_CACHE_SIZE_UNINITIALIZED) {
      event.addParameter(
          cacheName + "_" + "file_cache_size",
          getFileCacheSize());
    }
  }

  @VisibleForTesting
  protected long getFileCacheSize() {
    return mFileCacheSize;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public FileBinaryResource getResource(final KEY key) {
    File file = getFile(key);
    return FileBinaryResource.createOrNull(file);
  }

  /**
   * Looks the key up in one storage session and counts a hit for a non-null file, a miss for null,
   * or a read exception, in which case null is returned.
   */
  private File getFile(final KEY key) {
    File file = null;
    try {
      file = executeInStorage(
          new DiskStorage.SessionCallback<KEY, File>() {
            @Override
            public File execute(DiskStorage.Session<KEY> session) throws IOException {
              return session.getFile(key);
            }
          });
      if (file == null) {
        mFileCacheTracker.incrementMiss();
      } else {
        mFileCacheTracker.incrementHit();
      }
    } catch (IOException e) {
      mFileCacheTracker.incrementReadException();
    }
    return file;
  }

  @Override
  public byte[] getMetadata(final KEY key) {
    // Returns null both when storage has no metadata and when the read throws; only the throwing
    // case is counted.
    byte[] metadata = null;
    try {
      metadata = executeInStorage(
          new DiskStorage.SessionCallback<KEY, byte[]>() {
            @Override
            public byte[] execute(DiskStorage.Session<KEY> session) throws IOException {
              return session.getMetadata(key);
            }
          });
    } catch (IOException e) {
      mFileCacheTracker.incrementReadException();
    }
    return metadata;
  }

  @Override
  public boolean probe(final KEY key) {
    // Answers through session.touch, unlike hasKey which uses contains; an IOException gives false
    // and counts a read exception.
    boolean out = false;
    try {
      out = executeInStorage(
          new DiskStorage.SessionCallback<KEY, Boolean>() {
            @Override
            public Boolean execute(DiskStorage.Session<KEY> session) throws IOException {
              return session.touch(key);
            }
          }).booleanValue();
    } catch (IOException e) {
      mFileCacheTracker.incrementReadException();
    }
    return out;
  }

  /**
   * Create a temp file into which writes can be made. If the write fails, it will be removed
   * by the client. On success, it must be committed into the DiskStorageCache.
   */
  private File createTempFileForWriting(final KEY key) throws IOException {
    return executeInStorage(
        new DiskStorage.SessionCallback<KEY, File>() {
          @Override
          public File execute(DiskStorage.Session<KEY> session) throws IOException {
            // Eviction runs in the same session before the temp file is made, so space is freed
            // first; the incoming file's size plays no part in this check.
            maybeEvictFilesInCacheDir(session);
            return session.createFileForWriting(key);
          }
        });
  }

  private byte[] writeToFile(File tempFile, WriterCallback writerCallback) throws IOException {
    // The stream is closed in finally so the temp file is released even when the callback throws;
    // the exception still reaches insert.
    OutputStream cacheOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
    final ByteArrayOutputStream metadataStream = new ByteArrayOutputStream();
    try {
      writerCallback.write(cacheOutputStream, metadataStream);
    } finally {
      Closeables.closeQuietly(cacheOutputStream);
    }
    // Whatever the callback wrote to the metadata stream, possibly nothing, becomes the metadata
    // passed to the commit.
    return metadataStream.toByteArray();
  }

  private File commitWrittenFile(
      final KEY key, final File file, final byte[] metadata) throws IOException {
    return executeInStorage(
        new DiskStorage.SessionCallback<KEY, File>() {
          @Override
          public File execute(DiskStorage.Session<KEY> session) throws IOException {
            File cached = session.commitWrittenFile(key, file, metadata);
            // Totals are adjusted by the committed file's length instead of recounting; e.g. a
            // 4096-byte file raises the total by 4096 and the count by one.
            mFileCacheSize += cached.length();
            mFileCacheCount++;
            return cached;
          }
        });
  }

  @Override
  public FileBinaryResource insert(final KEY key, final WriterCallback writerCallback) {
    try {
      // Three steps, each in its own storage session except the write: evict and create the temp
      // file, write it, then commit it under the key.
      final File tempFile = createTempFileForWriting(key);
      try {
        byte[] metadata = writeToFile(tempFile, writerCallback);
        File insertedFile = commitWrittenFile(key, tempFile, metadata);
        return FileBinaryResource.createOrNull(insertedFile);
      } finally {
        // Any file still at the temp path after writing and committing, whether they failed or
        // not, is logged and deleted.
        if (tempFile.exists()) {
          BLog.e(TAG, "Temp file still on disk: " + tempFile);
          if (!tempFile.delete()) {
            BLog.e(TAG, "Failed to delete temp file: " + tempFile);
          }
        }
      }
    } catch (IOException ioe) {
      mFileCacheTracker.incrementWriteException();
      // The reporter may handle this exception itself; only when it returns false is the failure
      // logged here. Insert then returns null rather than throwing.
      if (!mZeroBytesBugReporter.maybeSendWtfReport(ioe)) {
        BLog.e(TAG, "Failed inserting a file into the cache", ioe);
      }
      return null;
    }
  }

  @Override
  public FileBinaryResource insert(KEY key, final InputStream bytesStream) {
    return insert(
        key,
        new WriterCallback() {
          @Override
          public void write(
              final OutputStream bytesOutputStream, final OutputStream metaDataOutputStream)
              throws IOException {
            // Only the payload is copied and no metadata is written, so the committed metadata is
            // an empty array; the caller's stream is not closed here.
            ByteStreams.copy(bytesStream, bytesOutputStream);
          }
        });
  }

  @Override
  public void clearOldEntries() {
    // The period is read once, before the session; with the five-day default an entry stamped six
    // days ago is removed.
    final long diskValuesCleanPeriod = getDiskValuesCleanPeriodInMs();
    try {
      executeInStorage(
          new DiskStorage.SessionCallback<KEY, Void>() {
            @Override
            public Void execute(DiskStorage.Session<KEY> session) throws IOException {
              final long now = mClock.now();
              Iterator<DiskStorage.Entry> iterator = session.entriesIterator();
              while (iterator.hasNext()) {
                final DiskStorage.Entry entry = iterator.next();
                final long ageMs = now - entry.getTimestamp();
                // Math.abs also removes entries stamped further ahead than the period, e.g. six
                // days in the future with a five-day period.
                if (Math.abs(ageMs) > diskValuesCleanPeriod) {
                  iterator.remove();
                }
              }
              // When a recount happened, the totals come from the storage entries read after the
              // removals; otherwise the removed size and count are subtracted from the running
              // totals.
              if (!maybeUpdateFileCacheSize(session)) {
                mFileCacheSize -= session.removedInfo().size;
                mFileCacheCount -= session.removedInfo().count;
              }
              session.purgeUnexpectedFiles();
              reportEviction(CacheTracker.EvictionReason.CONTENT_STALE, session);
              return null;
            }
          });
      // Skipped when the session throws, since the IOException is swallowed right after.
      onFileCacheSizeChanged();
    } catch (IOException e) {}
  }

  /**
   * Reads the session's counters for this operation: undeletable files, unexpected files and
   * sub-directories each raise a soft report when nonzero, and the removed count and size are
   * always recorded as an eviction with the given reason.
   */
  private void reportEviction(CacheTracker.EvictionReason reason, DiskStorage.Session session) {
    if (mErrorReporter != null) {
      if (session.unableToDeleteInfo().count > 0) {
        mErrorReporter.softReport(
            TAG.getName() + " (unable to delete files)",
            "Could not delete " + session.unableToDeleteInfo().count
                + " cache files in the cache");
      }
      if (session.unexpectedInfo().count > 0) {
        mErrorReporter.softReport(
            TAG.getName() + " (unexpected files)",
            "Found and deleted " + session.unexpectedInfo().count
                + " non-cache non-lru files in cache");
      }
      if (session.unexpectedDirectories().count > 0) {
        mErrorReporter.softReport(
            TAG.getName() + " (sub-directory found)",
            "Sub-directory found within cache directory during cache size calculation.");
      }
    }
    mFileCacheTracker.addEviction(
        reason,
        session.removedInfo().count,
        session.removedInfo().size);
  }

  @GuardedBy("mFileLock")
  private void maybeEvictFilesInCacheDir(DiskStorage.Session session) throws IOException {
    // Before each write: refresh the size if due, re-choose the limit, and if a total that was not
    // just recounted exceeds the limit, recount once before deciding to evict.
    boolean cacheUpdated = maybeUpdateFileCacheSize(session);
    updateFileCacheSizeUpperBound();
    long maxBytesInFiles = getMaxBytesInFiles();
    if (mFileCacheSize > maxBytesInFiles && !cacheUpdated) {
      // Setting -1 forces the next call to recount, so a stale running total alone does not
      // trigger eviction.
      mFileCacheSize = FILE_CACHE_SIZE_UNINITIALIZED;
      maybeUpdateFileCacheSize(session);
    }
    if (mFileCacheSize > mMaxBytesInFiles) {
      // Evicts down to 90% of the limit to leave headroom; e.g. a 100 MB limit trims to 90 MB.
      evictAboveSize(session, (mMaxBytesInFiles * 9) / 10, CacheTracker.EvictionReason.CACHE_FULL);
    }
  }

  private void evictAboveSize(
    DiskStorage.Session session,
    long amountToLeave,
    CacheTracker.EvictionReason reason) throws IOException {
      // Entries are copied into a list so they can be sorted oldest first, with the cutoff set two
      // hours after now.
      List<DiskStorage.Entry> itemList = Lists.newArrayList(session.entriesIterator());
      long defenseThreshold = mClock.now() + FUTURE_TIMESTAMP_THRESHOLD_MS;
      Collections.sort(itemList, new TimestampComparator(defenseThreshold));
      Iterator<DiskStorage.Entry> iterator = itemList.iterator();
      // Stops once the running total is at or below amountToLeave or entries run out; a removal
      // that reports size 0 or less leaves the totals unchanged.
      while (mFileCacheSize > amountToLeave && iterator.hasNext()) {
        final DiskStorage.Entry entry = iterator.next();
        final long size = session.remove(entry);
        if (size > 0) {
          mFileCacheSize -= size;
          mFileCacheCount--;
        }
      }
      session.purgeUnexpectedFiles();
      reportEviction(reason, session);
      onFileCacheSizeChanged();
  }

  /**
   * Updates the UPPER bound on the number of bytes that the MAIN files folder is allowed to use.
   */
  @GuardedBy("mFileLock")
  private void updateFileCacheSizeUpperBound() {
      // The high limit minus the current size, e.g. 200 MB - 150 MB = 50 MB, is passed to
      // testLowDiskSpace; a true result selects the low limit.
      final long maxBytesInFilesFromHighConfig = mMaxBytesInFilesHighProvider.get();
      final boolean lowDiskSpaceConditionWarranted =
          mDiskUsageUtil.testLowDiskSpace(maxBytesInFilesFromHighConfig - mFileCacheSize, false);
      final long maxBytesInFilesFromConfig;
      if (!lowDiskSpaceConditionWarranted) {
        // normal case -- the disk has a lot of free space
        maxBytesInFilesFromConfig = mMaxBytesInFilesHighProvider.get();
      } else {
        // Degraded case -- the disk volume is almost full, so the low limit is used
        maxBytesInFilesFromConfig = mMaxBytesInFilesLowProvider.get();
        // A second check with twice the minimum file size minus the current size, and the flag set
        // to true; its return value is not used.
        mDiskUsageUtil.testLowDiskSpace(
            (2 * mMinimumFileSize) - mFileCacheSize,
            true);
      }
      // The limit is re-chosen on every pre-write eviction, so new provider values or a change in
      // free space take effect on the next insert.
      setMaxBytesInFiles(maxBytesInFilesFromConfig);
  }

  /**
   * Gets the number of bytes currenly considered usable for the main files folder in the disk
   * cache.
   */
  private long getMaxBytesInFiles() {
    // Falls back to the high limit if no eviction has chosen one yet.
    if (!mSetMaxBytesInFiles) {
      setMaxBytesInFiles(mMaxBytesInFilesHighProvider.get());
    }
    return mMaxBytesInFiles;
  }

  /**
   * Sets the number of bytes currenly considered usable for the main files folder in the disk
   * cache. This effectively caches the value provided by the {@code Provider<Long>} generated by
   * the caller to keep it constant for extended periods.
   */
  private void setMaxBytesInFiles(long maxBytesInFiles) {
    mMaxBytesInFiles = maxBytesInFiles;
    mSetMaxBytesInFiles = true;
  }

  private <T> T executeInStorage(final DiskStorage.SessionCallback<KEY, T> sessionCallback)
      throws IOException {
    // Every storage operation in this class goes through one executeInSession call; the wrapper
    // only forwards to the given callback.
    return mStorage.executeInSession(
        new DiskStorage.SessionCallback<KEY, T>() {
          @Override
          public T execute(DiskStorage.Session<KEY> session) throws IOException {
            return sessionCallback.execute(session);
          }
        });
  }

  @Override
  public void clearAll() {
    try {
      executeInStorage(
          new DiskStorage.SessionCallback<KEY, Void>() {
            @Override
            public Void execute(DiskStorage.Session<KEY> session) throws IOException {
              session.clearAll();
              return null;
            }
          });
    } catch (IOException e) {}
    // Totals are reset to unknown even if clearing threw, so the next write recounts from storage.
    mFileCacheSize = FILE_CACHE_SIZE_UNINITIALIZED;
    mFileCacheCount = FILE_CACHE_COUNT_UNINITIALIZED;
    onFileCacheSizeChanged();
  }

  @VisibleForTesting
  class SyndicatedFileCache implements BudgetedDiskCache {

    @Override
    public String getName() {
      return "DiskCache.SyndicatedFileCache";
    }

    @Override
    public CacheType getCacheType() {
      return CacheType.FILE;
    }

    public void trimBy(final double trimRatio) {
      try {
        executeInStorage(
            new DiskStorage.SessionCallback<KEY, Void>() {
              @Override
              public Void execute(final DiskStorage.Session<KEY> session) throws IOException {
                // Forces a fresh recount so the ratio applies to the size on disk rather than the
                // running total.
                mFileCacheSize = FILE_CACHE_SIZE_UNINITIALIZED;
                mFileCacheCount = FILE_CACHE_COUNT_UNINITIALIZED;
                maybeUpdateFileCacheSize(session);

                // The target keeps the untrimmed share; e.g. a 40 MB cache with ratio 0.25 gives a
                // 30 MB target.
                final long targetSize = mFileCacheSize
                    - (long) (trimRatio * mFileCacheSize);

                evictAboveSize(session, targetSize, CacheTracker.EvictionReason.CACHE_MANAGER_TRIMMED);
                return null;
              }
            });
      } catch (final IOException e) {} // ignore
    }

    @Override
    public void trimToMinimum() {
      // Skips when no minimum is configured, the size is unknown or zero, or usage is already
      // below the minimum.
      if (mMinimumFileSize > 0 /*if we can call this method based on usable config */
          && mFileCacheSize > 0 /*if we can call this method based on valid state */
          && mFileCacheSize >= mMinimumFileSize /* and our usage more than the minimum*/) {
        // The ratio that shrinks the cache to the minimum: 100 MB with a 20 MB minimum gives 0.8,
        // so trimBy aims at 20 MB of the recounted size.
        double trimRatio = 1.0 - ((double) mMinimumFileSize / mFileCacheSize);
        if (trimRatio > TRIMMING_LOWER_BOUND) {
          // If we want to trim less than 2% of our cache (i.e. it's almost empty)
          // let's not do that so we don't do unecessary work
          trimBy(trimRatio);
        }
      }
    }
  }

  @Override
  public void registerWith(final CacheSyndicator cacheSyndicator) {
    cacheSyndicator.register(mSyndicatedFileCache);
  }

  @Override
  public void unregisterFrom(final CacheSyndicator cacheSyndicator) {
    cacheSyndicator.unregister(mSyndicatedFileCache);
  }

  @Override
  public boolean hasKey(final KEY key) {
    boolean result = false;
    try {
      // Uses contains; an IOException gives false and, unlike probe, is not counted.
      result = executeInStorage(new DiskStorage.SessionCallback<KEY, Boolean>() {
        @Override
        public Boolean execute(final DiskStorage.Session<KEY> session) throws IOException {
          return session.contains(key);
        }
      }).booleanValue();
    } catch (IOException e) {}
    return result;
  }

  /**
   * Reports the cache file size to the error reporter when the cache size changes.
   */
  private void onFileCacheSizeChanged() {
    // Only a positive total is published; both zero and unknown (-1) remove the custom data.
    if (mFileCacheSize > 0) {
      mErrorReporter.putCustomData(
          mFileCacheTracker.getCounterName(CacheCounterType.BYTES_COUNT),
          Long.toString(mFileCacheSize));
    } else {
      mErrorReporter.removeCustomData(
          mFileCacheTracker.getCounterName(CacheCounterType.BYTES_COUNT));
    }
  }

  private boolean maybeUpdateFileCacheSize(DiskStorage.Session session) {
    boolean cacheSizeUpdated = false;
    // Recounts when the size is unknown, when no recount has happened yet, or when more than 30
    // minutes have passed since the last one.
    if (mFileCacheSize == FILE_CACHE_SIZE_UNINITIALIZED ||
        !mCacheSizeTimer.isRunning() ||
        mCacheSizeTimer.elapsedMillis() > FILECACHE_SIZE_UPDATE_PERIOD_MS) {
      calcFileCacheSize(session);
      mCacheSizeTimer.reset().start();
      cacheSizeUpdated = true;
    }
    // Publishes the size on every call, whether or not it was recounted.
    onFileCacheSizeChanged();
    return cacheSizeUpdated;
  }

  /**
   * Sums the size of every entry and counts them; entries stamped beyond two hours after now are
   * also tallied apart and soft-reported with their count, size and largest lead. On IOException
   * the previous totals stay as they were, possibly -1.
   */
  private void calcFileCacheSize(DiskStorage.Session session) {
    long size = 0;
    int count = 0;
    long now = mClock.now();
    long defenseThreshold = now + FUTURE_TIMESTAMP_THRESHOLD_MS;
    boolean futureTimestampFound = false;
    int futureTimestampCount = 0;
    int futureTimestampSize = 0;
    long maxItemTimeLag = -1;
    try {
      // Calculate the size of the cache directory, and report files with timestamps
      // beyond FUTURE_TIMESTAMP_THRESHOLD_MS in the future.
      Iterator<DiskStorage.Entry> iterator = session.entriesIterator();
      while (iterator.hasNext()) {
        DiskStorage.Entry item = iterator.next();
        count++;
        size += item.getSize();
        if (item.getTimestamp() > defenseThreshold) {
          futureTimestampFound = true;
          futureTimestampCount++;
          futureTimestampSize += item.getSize();
          // maxItemTimeLag starts at -1, but a flagged entry always leads now by more than two
          // hours, so the report shows a real maximum.
          maxItemTimeLag = Math.max(item.getTimestamp() - now, maxItemTimeLag);
        }
      }
      if (futureTimestampFound && mErrorReporter != null) {
        mErrorReporter.softReport(
            TAG.getName() + " (future timestamp)",
            "Future timestamp found in " + futureTimestampCount
                + " files , with a total size of " + futureTimestampSize + " bytes, "
                + "and a maximum time delta of " + maxItemTimeLag + "ms");
      }
      mFileCacheSize = size;
      mFileCacheCount = count;
    } catch (IOException e) {
      // Nothing much to do here.
    }
  }

  public long getDiskValuesCleanPeriodInMs() {
    return mCacheExpirationProvider.get();
  }

  @VisibleForTesting
  public static class CacheExpirationProvider implements Provider<Long> {
    private final Provider<Integer> mExperimentalCacheExpirationProvider;

    public CacheExpirationProvider(
        final Provider<Integer> experimentalCacheExpirationProvider) {
      mExperimentalCacheExpirationProvider = experimentalCacheExpirationProvider;
    }

    @Override
    public Long get() {
      if (mExperimentalCacheExpirationProvider == null) {
        return DEFAULT_DISK_VALUES_CLEAN_PERIOD_MS;
      } else {
        final Integer cacheExpirationDays = mExperimentalCacheExpirationProvider.get();
        if (cacheExpirationDays != null && cacheExpirationDays >= 0) {
          // Days are multiplied by a long, so the product is computed in long arithmetic; e.g. 3
          // days gives 259,200,000 ms, and 0 days makes clearOldEntries remove any entry with a
          // nonzero age.
          return cacheExpirationDays * 86400000L;
        } else {
          return DEFAULT_DISK_VALUES_CLEAN_PERIOD_MS;
        }
      }
    }
  }

  private static class TimestampComparator implements Comparator<DiskStorage.Entry> {
    /**
     * Computed once per eviction as now plus two hours, so every comparison in one sort uses the
     * same cutoff.
     */
    private long threshold;

    public TimestampComparator(long threshold) {
      this.threshold = threshold;
    }
    // Timestamps at or beyond the threshold are treated as 0, so entries
    // with future timestamps sort first and are evicted first.
    @Override
    public int compare(final DiskStorage.Entry lhs, final DiskStorage.Entry rhs) {
      long lhsTimestamp = lhs.getTimestamp() < threshold ? lhs.getTimestamp() : 0;
      long rhsTimestamp = rhs.getTimestamp() < threshold ? rhs.getTimestamp() : 0;
      return Longs.compare(lhsTimestamp, rhsTimestamp);
    }
  }
}

/*
 * Chooses the delegate storage for each session: every executeInSession call rechecks the sharding
 * gate under mLock and, when the gate's value has changed, builds a fresh ShardedDiskStorage or
 * SimpleDiskStorage over the same directory and version, then runs the callback against it.
 * Because the lock is held for the whole session, sessions on this object run one at a time and
 * the delegate cannot be swapped during one.
 */
package com.facebook.ui.media.cache;

import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;

import java.io.File;
import java.io.IOException;

import javax.inject.Provider;

/**
 * Disk storage that delegates to a sharded or a simple storage, depending on the current
 * value of the sharding gate. The delegate is recreated whenever the gate value changes.
 */
public class GatekeepedDiskStorage<KeyT extends MediaCacheKey> implements DiskStorage<KeyT> {
  private final Provider<TriState> mShardingEnabledProvider;

  private final Clock mClock;
  private final FbErrorReporter mErrorReporter;
  private final File mDirectory;
  private final int mVersion;

  /**
   * Which kind of storage mDelegate was built for; it starts false, and the first call still
   * builds a delegate because mDelegate is null.
   */
  private boolean usingSharding;
  private DiskStorage<KeyT> mDelegate;
  private final Object mLock;

  public GatekeepedDiskStorage(final Provider<TriState> shardingEnabledProvider, final Clock clock,
      final File directory, final int version, final FbErrorReporter errorReporter) {
    mShardingEnabledProvider = shardingEnabledProvider;
    mClock = clock;
    mDirectory = directory;
    mVersion = version;
    mErrorReporter = errorReporter;

    mLock = new Object();
  }

  @Override
  public <T> T executeInSession(final SessionCallback<KeyT, T> callback) throws IOException {
    synchronized (mLock) {
      return getDelegate().executeInSession(callback);
    }
  }

  private DiskStorage<KeyT> getDelegate() {
    // Example: the gate changes from off to on, mustChange is true, the old delegate is dropped,
    // and a sharded one is built below.
    final boolean mustChange = usingSharding != shouldUseSharding();
    if (mustChange) {
      mDelegate = null;
    }

    if (mDelegate == null) {
      usingSharding = shouldUseSharding();

      if (usingSharding) {
        mDelegate = new ShardedDiskStorage<KeyT>(mClock, mDirectory, mVersion, mErrorReporter);
      } else {
        mDelegate = new SimpleDiskStorage<KeyT>(mClock, mDirectory, mVersion);
      }
    }

    return mDelegate;
  }

  private boolean shouldUseSharding() {
    // asBoolean(false) treats a gate with no definite value as off, so the simple layout is the
    // default.
    return mShardingEnabledProvider.get().asBoolean(false);
  }
}

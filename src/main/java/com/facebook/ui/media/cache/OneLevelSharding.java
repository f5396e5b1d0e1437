package com.facebook.ui.media.cache;

import java.io.File;

/**
 * A shard configuration that uses one level subdirectories and statically
 * defines the number of subdirectories upon construction.
 */
public class OneLevelSharding implements Sharding {

  private int mBucketCount;
  private String mId;

  /**
   * @param bucketCount The number of top-level subdirectories that the cache
   * uses to hold cache files. Has to be more than 0.
   */
  public OneLevelSharding(int bucketCount) {
    // The id carries the bucket count, e.g. "ols16" for 16 buckets.
    mId = "ols" + bucketCount;
    mBucketCount = bucketCount;
  }

  @Override
  public String getId() {
    return mId;
  }

  @Override
  public File getShardDirectoryFor(File directoryRoot, KeyName keyName) {
    // The remainder is negative for a negative hash, and abs brings it into 0..bucketCount-1. For
    // example, hash -7 with 4 buckets gives -3, so shard 3. A bucketCount of 0 throws
    // ArithmeticException.
    int shardNumber = Math.abs(keyName.hashCode() % mBucketCount);
    return new File(directoryRoot, String.valueOf(shardNumber));
  }

}

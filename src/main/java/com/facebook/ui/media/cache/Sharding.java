/*
 * Maps hashed key names to shard folders beneath a base directory.
 */
package com.facebook.ui.media.cache;

import java.io.File;

public interface Sharding {
  String getId();

  File getShardDirectoryFor(File directory, KeyName keyName);
}

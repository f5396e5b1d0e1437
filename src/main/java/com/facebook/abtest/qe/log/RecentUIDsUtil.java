package com.facebook.abtest.qe.log;

import com.facebook.abtest.qe.data.QuickExperimentConfigPrefKeys;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * The hashes of the users who synced experiments last, newest first and each once, as one
 * comma-separated preference (PREF_KEY_LATEST_UID_HASHES).
 */
public class RecentUIDsUtil {
  @VisibleForTesting
  static final int MAX_RECENT_UIDS = 5;

  private final FbSharedPreferences mFbSharedPreferences;

  @Inject
  public RecentUIDsUtil(FbSharedPreferences fbSharedPreferences) {
    mFbSharedPreferences = fbSharedPreferences;
  }

  /**
   * The preference's value once the given user has synced: that hash first, then the others kept
   * so far, at most MAX_RECENT_UIDS in all.
   */
  public String computeLatestUIDHashesString(String currentUidHash) {
    List<String> hashes = Lists.newArrayList(currentUidHash);
    for (String hash : getLatestUIDHashes()) {
      if (!hash.equals(currentUidHash) && hashes.size() < MAX_RECENT_UIDS) {
        hashes.add(hash);
      }
    }
    return Joiner.on(',').join(hashes);
  }

  /**
   * The hash of the user who synced last, or null if nobody has.
   */
  @Nullable
  public String getLatestUIDHash() {
    return Iterables.getFirst(getLatestUIDHashes(), null);
  }

  private Iterable<String> getLatestUIDHashes() {
    String hashes = mFbSharedPreferences.getString(
        QuickExperimentConfigPrefKeys.PREF_KEY_LATEST_UID_HASHES, "");
    return Splitter.on(',').omitEmptyStrings().split(hashes);
  }
}

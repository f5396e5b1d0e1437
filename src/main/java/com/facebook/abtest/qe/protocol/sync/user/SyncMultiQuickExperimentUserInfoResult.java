package com.facebook.abtest.qe.protocol.sync.user;

import java.util.List;

/**
 * The user's assignments, one per experiment in the reply; an entry that could not be read is
 * null.
 */
public class SyncMultiQuickExperimentUserInfoResult {
  private final List<SyncQuickExperimentUserInfoResult> mResults;

  public SyncMultiQuickExperimentUserInfoResult(List<SyncQuickExperimentUserInfoResult> results) {
    mResults = results;
  }

  public List<SyncQuickExperimentUserInfoResult> getResults() {
    return mResults;
  }
}

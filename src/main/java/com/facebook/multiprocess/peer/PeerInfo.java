/*
 * Value object for a peer process: two peers are equal when their pid and process name match, and
 * the name comparison tolerates null.
 */
package com.facebook.multiprocess.peer;

import com.google.common.base.Objects;

/**
 * Names one process of the app that takes part in peer messaging.
 */
public class PeerInfo {
  public final int mPid;
  public final String mProcessName;

  public PeerInfo(int pid, String processName) {
    mPid = pid;
    mProcessName = processName;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PeerInfo)) {
      return false;
    }
    PeerInfo other = (PeerInfo) o;
    return mPid == other.mPid && Objects.equal(mProcessName, other.mProcessName);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal peers land in the same bucket.
    return Objects.hashCode(mPid, mProcessName);
  }

  @Override
  public String toString() {
    // For example, pid 123 named "app:remote" prints as app:remote (123).
    return mProcessName + " (" + mPid + ")";
  }
}

package com.facebook.multiprocess.peer;

import android.content.Context;
import android.os.Process;

import com.facebook.base.broadcast.FbBroadcastManager;

/**
 * Makes the PeerProcessManager of this process for one named channel.
 */
public class PeerProcessManagerFactory {
  private final Context mContext;

  public PeerProcessManagerFactory(Context context) {
    mContext = context;
  }

  /**
   * @param actionName the broadcast action that the peers of this channel exchange
   * @param broadcastManager a manager whose broadcasts reach the app's other processes
   * @param logTraffic whether each connection and message is logged
   */
  public PeerProcessManager create(
      String actionName,
      FbBroadcastManager broadcastManager,
      boolean logTraffic) {
    return new PeerProcessManager(
        new PeerInfo(Process.myPid(), mContext.getApplicationInfo().processName),
        actionName,
        broadcastManager,
        logTraffic);
  }
}

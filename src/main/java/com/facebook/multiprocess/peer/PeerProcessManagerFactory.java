package com.facebook.multiprocess.peer;

import android.content.Context;
import android.os.Process;

import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.process.ProcessUtil;

/**
 * Makes the PeerProcessManager of this process for one named channel.
 */
public class PeerProcessManagerFactory {
  private final Context mContext;
  private final ProcessUtil mProcessUtil;

  public PeerProcessManagerFactory(Context context, ProcessUtil processUtil) {
    mContext = context;
    mProcessUtil = processUtil;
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
        new PeerInfo(Process.myPid(), getCurrentProcessName()),
        actionName,
        broadcastManager,
        logTraffic);
  }

  private String getCurrentProcessName() {
    String processName = mProcessUtil.getNameOfCurrentProcess().getFullName();
    return processName != null ? processName : mContext.getApplicationInfo().processName;
  }
}

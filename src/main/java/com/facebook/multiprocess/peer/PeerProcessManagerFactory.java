package com.facebook.multiprocess.peer;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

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
        new PeerInfo(Process.myPid(), getCurrentProcessName()),
        actionName,
        broadcastManager,
        logTraffic);
  }

  private String getCurrentProcessName() {
    int pid = Process.myPid();
    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes =
        am != null ? am.getRunningAppProcesses() : null;
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo info : processes) {
        if (info.pid == pid) {
          return info.processName;
        }
      }
    }
    return mContext.getApplicationInfo().processName;
  }
}

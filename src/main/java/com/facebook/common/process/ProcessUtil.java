package com.facebook.common.process;

import android.app.ActivityManager;
import android.os.Process;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Finds the name of the process this code runs in.
 */
@Singleton
public class ProcessUtil {
  private final ActivityManager mActivityManager;
  private ProcessName mProcessName;

  @Inject
  public ProcessUtil(ActivityManager activityManager) {
    mActivityManager = activityManager;
  }

  /**
   * The name the activity manager gives this process's id; an unknown name when it lists no such
   * process. Looked up once.
   */
  public synchronized ProcessName getNameOfCurrentProcess() {
    if (mProcessName == null) {
      String name = null;
      int pid = Process.myPid();
      List<ActivityManager.RunningAppProcessInfo> processes =
          mActivityManager.getRunningAppProcesses();
      if (processes != null) {
        for (ActivityManager.RunningAppProcessInfo process : processes) {
          if (process.pid == pid) {
            name = process.processName;
            break;
          }
        }
      }
      mProcessName = ProcessName.fromString(name);
    }
    return mProcessName;
  }
}

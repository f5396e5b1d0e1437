package com.facebook.apprestarter;

import android.os.Process;

import javax.inject.Inject;

/**
 * Ends the app's process, so that the app starts afresh, reading its saved state again, the next
 * time it is opened.
 */
public class AppRestarter {
  @Inject
  public AppRestarter() {
  }

  public void kill() {
    Process.killProcess(Process.myPid());
  }
}

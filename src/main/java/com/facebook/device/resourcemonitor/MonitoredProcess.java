package com.facebook.device.resourcemonitor;

/**
 * The processes whose network traffic ResourceManager counts, each with its uid and the name
 * its analytics counters start with.
 */
public enum MonitoredProcess {
  MY_APP(android.os.Process.myUid(), "my_app");

  public final int uid;
  public final String analyticCounterName;

  private MonitoredProcess(int uid, String analyticCounterName) {
    this.uid = uid;
    this.analyticCounterName = analyticCounterName;
  }
}

package com.facebook.multiprocess.experiment.config;

/**
 * The experiments that move a part of the app into a process of its own, read while modules are
 * configured. This app runs in one process, so no such experiment is on.
 */
public class MultiprocessConfigRegistry {
  private static final MultiprocessConfigRegistry sInstance = new MultiprocessConfigRegistry();

  private MultiprocessConfigRegistry() {
  }

  public static MultiprocessConfigRegistry getInstance() {
    return sInstance;
  }

  public boolean isConfigEnabled(String configName) {
    return false;
  }
}

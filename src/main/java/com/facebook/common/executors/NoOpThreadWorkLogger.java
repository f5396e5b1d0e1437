package com.facebook.common.executors;

import javax.inject.Singleton;

/**
 * The ThreadWorkLogger the program binds: it keeps no figures.
 */
@Singleton
public class NoOpThreadWorkLogger implements ThreadWorkLogger {

  private static final StatsCollector NO_OP_COLLECTOR = new StatsCollector() {
    @Override
    public void taskFinished(boolean succeeded) {
    }
  };

  @Override
  public StatsCollector taskStarted(String type, String name) {
    return NO_OP_COLLECTOR;
  }
}

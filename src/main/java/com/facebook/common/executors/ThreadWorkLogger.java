package com.facebook.common.executors;

/**
 * Told when a unit of work starts on a thread; the collector it returns is told when that work
 * ends.
 */
public interface ThreadWorkLogger {

  /**
   * Collects the figures of one unit of work until it ends.
   */
  interface StatsCollector {
    void taskFinished(boolean succeeded);
  }

  /**
   * @param type the kind of work, e.g. the executor's name
   * @param name the unit of work
   */
  StatsCollector taskStarted(String type, String name);
}

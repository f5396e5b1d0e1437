package com.facebook.common.executors;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named by a prefix and a running count: "ExecutorThread-1", "ExecutorThread-2"...
 */
public class NamedThreadFactory implements ThreadFactory {
  private final String mPrefix;
  private final AtomicInteger mCount = new AtomicInteger(0);

  public NamedThreadFactory(String prefix) {
    mPrefix = prefix;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    return new Thread(runnable, mPrefix + mCount.incrementAndGet());
  }
}

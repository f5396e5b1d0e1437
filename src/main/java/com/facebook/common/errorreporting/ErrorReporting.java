/*
 * Lazily creates one process-wide single-thread executor whose thread is named "ErrorReporting";
 * every caller of the getter gets that same executor.
 */
package com.facebook.common.errorreporting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the one thread on which error reports are sent, so reporting never blocks the caller.
 */
public class ErrorReporting {
  private static ExecutorService sSingleThreadExecutorService;

  private ErrorReporting() {
  }

  public static synchronized ExecutorService getSingleThreadExecutorService() {
    // The getter is synchronized, so concurrent first calls still create only one executor.
    if (sSingleThreadExecutorService == null) {
      sSingleThreadExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
          Thread thread = new Thread(runnable, "ErrorReporting");
          // A daemon thread, so a queued report does not keep the JVM from exiting.
          thread.setDaemon(true);
          return thread;
        }
      });
    }
    return sSingleThreadExecutorService;
  }
}

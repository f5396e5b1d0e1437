/*
 * Listening scheduled executor contract that adds isHandlerThread and quit.
 */
package com.facebook.common.executors;

public interface HandlerExecutorService extends FbListeningScheduledExecutorService {

  boolean isHandlerThread();

  void quit();
}

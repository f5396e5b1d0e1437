package com.facebook.debug.log;

/**
 * Intercepts log messages. Add one or more instances of this interface to the multibinding
 * declared with declareMultiBinding(FbLogWriter.class), and all log messages will be passed to
 * the additional writers. FbLogImpl.log() catches and ignores exceptions thrown by a writer.
 */
public interface FbLogWriter {

  /**
   * Receive all logs through your process.  You must consume these promptly.  In particular, this
   * is not going to wrap the log() in an async task.  You can do that in your writer, if need be.
   */
  void log(int priority, String tag, String msg);
}

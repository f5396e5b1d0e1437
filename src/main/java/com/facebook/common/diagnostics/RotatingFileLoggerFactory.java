package com.facebook.common.diagnostics;

import android.content.Context;

import com.facebook.common.time.Clock;

import java.io.IOException;

/**
 * Creates the file logger that FbLogHandler writes through; called again after a failed or
 * dropped logger.
 */
public interface RotatingFileLoggerFactory {
  /**
   * @throws IOException when the log directory or file cannot be opened
   */
  RotatingFileLogger create(Context context, Clock clock) throws IOException;
}

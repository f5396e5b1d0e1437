/*
 * Sends ACRA's own log output to BLog at error level, and init installs this bridge on ACRA's
 * shared ErrorReporter instance.
 */
package com.facebook.common.errorreporting;

import com.facebook.debug.log.BLog;
import com.facebook.debug.tracer.Tracer;

import org.acra.ErrorReporter;
import org.acra.LogBridge;

/**
 * Lets ACRA log through BLog.
 */
public class AcraBLogBridge implements LogBridge {

  @Override
  public void log(final String tag, final String message, final Throwable throwable) {
    BLog.e(tag, message, throwable);
  }

  public static void init() {
    // The tracer times the installation, which starts here and stops right after setLogBridge
    // returns.
    Tracer t = Tracer.startTracer("AcraBLogBridge.init");
    ErrorReporter.getInstance().setLogBridge(new AcraBLogBridge());
    t.stop();
  }

}

package com.facebook.common.errorreporting;

import android.app.Application;

import org.acra.reporter.BaseCrashReporter;

/**
 * Facebook custom Crash Reporter implemented via ACRA's BaseCrashReporter
 */
public class FbCrashReporter extends BaseCrashReporter {

  /**
   * Verify SSL certs whenever we report crashes.
   */
  public static final boolean VERIFY_SSL_CERTS = true;

  public FbCrashReporter(Application application) {
    super(application);
  }

  /**
   * Returns the constant true, so ACRA is always told to check SSL certificates on crash reports.
   */
  @Override
  public boolean checkSSLCertsOnCrashReport() {
    return VERIFY_SSL_CERTS;
  }

}

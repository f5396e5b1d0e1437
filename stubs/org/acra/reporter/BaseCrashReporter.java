package org.acra.reporter;

import android.app.Application;

/**
 * Stand-in for the crash-reporter fork's type (not served by Maven Central): the base of an
 * app's crash reporter, which says whether reports are sent with SSL certificates checked.
 */
public abstract class BaseCrashReporter {
  protected final Application mApplication;

  public BaseCrashReporter(Application application) {
    mApplication = application;
  }

  public abstract boolean checkSSLCertsOnCrashReport();
}

package com.facebook.common.diagnostics;

import android.content.Context;

import com.facebook.common.time.Clock;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

/**
 * Provides the {@link FbSdcardLogger} qualified with {@link LogcatLogger}, which writes through
 * the LogcatLogger file logger factory.
 */
public final class LogcatFbSdcardLoggerAutoProvider extends AbstractProvider<FbSdcardLogger> {
  @Override
  public FbSdcardLogger get() {
    return new FbSdcardLogger(
        getInstance(Context.class),
        getInstance(FbSharedPreferences.class),
        getProvider(Boolean.class, IsDebugLogsEnabled.class),
        getInstance(Clock.class),
        getInstance(RotatingFileLoggerFactory.class, LogcatLogger.class));
  }
}

/*
 * Counts app crashes by keeping the count in a sticky broadcast whose action is the package name
 * plus a fixed suffix. getCrashCounter reads the last sticky intent by registering a null
 * receiver, and reportCrash broadcasts that value plus one. ACRA can read the count through the
 * supplier.
 */
package com.facebook.common.errorreporting.crashcounter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.acra.CustomReportDataSupplier;

/**
 * CrashCounter persists the counter of how often the app has crashed
 * using a sticky intent.
 */
public class CrashCounter {

  private static final String EXTRA_CRASH_COUNT = "crash_counter";
  private static final String ACTION_CRASH_COUNT_PREFIX = ".crash.counter";
  private final Context mContext;
  private final String mAction;

  public CrashCounter(Context context) {
    mContext = context;
    // For a package named app.sample the action becomes "app.sample.crash.counter", which keeps
    // the count apart from other apps' broadcasts.
    mAction = context.getPackageName() + ACTION_CRASH_COUNT_PREFIX;
  }

  public void reportCrash() {
    Intent intent = new Intent(mAction);
    // With no earlier sticky intent the read gives 0, so the first crash stores 1.
    intent.putExtra(EXTRA_CRASH_COUNT, getCrashCounter() + 1);

    mContext.sendStickyBroadcast(intent);
  }

  public int getCrashCounter() {
    Intent stickyIntent = mContext.registerReceiver(null, new IntentFilter(mAction));

    if (stickyIntent != null) {
      return stickyIntent.getIntExtra(EXTRA_CRASH_COUNT, 0);
    }

    return 0;
  }

  // Exposes the crash counter to ACRA.
  public CustomReportDataSupplier getCrashCounterDataSupplier() {
    return new CustomReportDataSupplier() {
      @Override
      public String getCustomData(Throwable throwable) {
        // If reading the count throws, "n/a" is returned, so building a crash report does not fail
        // because of this supplier.
        String result = "n/a";
        try {
          result = Integer.toString(getCrashCounter());
        } catch (Throwable e) {
        }
        return result;
      }
    };
  }
}

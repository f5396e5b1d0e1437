/*
 * Handles the analytics alarm broadcast. The receiver is bound to a single action string, and its
 * handler pulls dependencies from the app's injector. It logs a device status event stamped with
 * the clock's current time as a core event, then asks AnalyticsInitializer to report whatever
 * periodic events are due. The device status event is sent on every alarm without any due check.
 */
package com.facebook.analytics.periodicreporters;

import android.content.Context;
import android.content.Intent;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.module.AnalyticsInitializer;
import com.facebook.common.time.Clock;
import com.facebook.content.ActionReceiver;
import com.facebook.content.BroadcastReceiverLike;
import com.facebook.content.DynamicSecureBroadcastReceiver;
import com.facebook.inject.FbInjector;

/**
 * Receiver that logs a device status event as a core event when the analytics alarm fires, then
 * has the periodic reporters report what is due. AnalyticsInitializer sets the alarm.
 */
public class AnalyticsAlarmReceiver extends DynamicSecureBroadcastReceiver {

  public static final String ANALYTICS_ALARM_ACTION =
      "com.facebook.analytics.periodicreporters.AnalyticsAlarmReceiver.alarm_action";

  public AnalyticsAlarmReceiver() {
    super(ANALYTICS_ALARM_ACTION, new AnalyticsAlarmAction());
  }

  private static class AnalyticsAlarmAction implements ActionReceiver {
    @Override
    public void onReceive(
        Context context,
        Intent intent,
        BroadcastReceiverLike broadcastReceiverLike) {
      // Dependencies are looked up for each broadcast from the context's injector, because the
      // receiver is built by its no-arg constructor.
      FbInjector injector = FbInjector.get(context);
      AnalyticsLogger logger = injector.getInstance(AnalyticsLogger.class);
      DeviceStatusPeriodicReporter deviceStatusPeriodicReporter = injector.getInstance(
          DeviceStatusPeriodicReporter.class);
      Clock clock = injector.getInstance(Clock.class);
      logger.reportCoreEvent(deviceStatusPeriodicReporter.genDeviceStatusEvent(clock.now()));
      injector.getInstance(AnalyticsInitializer.class).reportDueEvents();
    }
  }
}

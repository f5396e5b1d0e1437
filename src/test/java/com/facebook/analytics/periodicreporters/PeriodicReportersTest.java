/*
 * Drives the app's periodic reporters under Robolectric. One check waits for the app's analytics
 * init to schedule its alarm, then fires that alarm. The other builds its own AnalyticsInitializer
 * over the injected reporter set, with a hand-moved clock and a logger that records event names.
 * It checks which events fall due at each time. Both checks share mEvents and mAcraEvent through
 * record.
 */
package com.facebook.analytics.periodicreporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.facebook.analytics.AnalyticCounters;
import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.module.AnalyticsInitializer;
import com.facebook.analytics.module.IsPeriodicDeviceStatusEnabled;
import com.facebook.analytics.prefs.AnalyticsPrefKeys;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PeriodicReportersTest {
  private static final long MINUTE = 60 * 1000;
  /**
   * The only event names reportedAt keeps, so that other events from the same reporters do not
   * affect the expected lists.
   */
  private static final Set<String> REPORTED =
      Set.of("acra_folder_info", "battery_status", "device_status:core");

  private final Application mApp = RuntimeEnvironment.getApplication();
  private final FbInjector mInjector = FbInjector.get(mApp);
  private final ShadowAlarmManager mAlarms =
      shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
  private final List<String> mEvents = new ArrayList<String>();
  private JsonNode mAcraEvent;

  /**
   * The app's analytics init runs in its last init phase, after one on the main looper, and ends by
   * setting the alarm.
   */
  private ShadowAlarmManager.ScheduledAlarm waitForTheAppsAnalyticsInit() throws Exception {
    // Polls for up to ten seconds, idling the main looper each time so the init phase queued on it
    // can run and set the alarm.
    long deadline = System.currentTimeMillis() + 10000;
    while (mAlarms.peekNextScheduledAlarm() == null && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return mAlarms.peekNextScheduledAlarm();
  }

  @Test
  public void theAlarmGoesOffAtTheDeviceStatIntervalWithTheDeviceStatusAndWhatIsDue()
      throws Exception {
    // Set before the init reads it: then the battery status is due at each alarm.
    mInjector.getInstance(FbSharedPreferences.class).edit()
        .putLong(AnalyticsPrefKeys.ANALYTICS_DEVICE_STAT_INTERVAL_PREF, 1).commit();
    ShadowAlarmManager.ScheduledAlarm alarm = waitForTheAppsAnalyticsInit();
    // The 1 ms interval comes from the preference written before the init.
    assertEquals(1, alarm.getIntervalMs());
    AnalyticCounters counters = mInjector.getInstance(AnalyticCounters.class);
    counters.increaseCounter("launches", 3);
    Thread.sleep(5);
    long beforeAlarm = System.currentTimeMillis();

    mAlarms.fireAlarm(alarm);
    shadowOf(Looper.getMainLooper()).idle();

    // The counters went out with the device status event, and the battery status went out again.
    assertNull(counters.getCounter("launches"));
    // With a 1 ms interval, the battery reporter is not due at beforeAlarm + 1 only if its last
    // report was at or after beforeAlarm, so it must have reported when the alarm fired.
    assertFalse(mInjector.getInstance(BatteryStatusPeriodicReporter.class)
        .shouldInsertPeriodicEvent(beforeAlarm + 1));
  }

  @Test
  public void eachReporterReportsOnceItsIntervalHasPassed() throws Exception {
    waitForTheAppsAnalyticsInit();
    File acraFolder = new File(mApp.getFilesDir().getParentFile(), "app_acra-reports");
    acraFolder.mkdirs();
    try (FileOutputStream report = new FileOutputStream(new File(acraFolder, "report"))) {
      report.write(new byte[5]);
    }
    // Two days ahead of real time, so each reporter is due on the first call, the daily acra
    // report included.
    final long[] now = {System.currentTimeMillis() + 2 * 24 * 60 * MINUTE};
    AnalyticsInitializer initializer = new AnalyticsInitializer(
        mInjector.getSet(IAnalyticsPeriodicEventReporter.class, ClientPeriodicReporters.class),
        new AnalyticsLogger() {
          @Override
          public void reportEvent(HoneyAnalyticsEvent event) {
            // Plain events are recorded under their name and core events with a ":core" suffix, so
            // the expected lists can tell the two kinds apart.
            record(event.toJson(), "");
          }

          @Override
          public void reportCoreEvent(HoneyAnalyticsEvent event) {
            record(event.toJson(), ":core");
          }
        },
        () -> now[0],
        mInjector.getProvider(String.class, LoggedInUserId.class),
        mApp,
        mInjector.getInstance(FbSharedPreferences.class),
        mInjector.getProvider(Boolean.class, IsPeriodicDeviceStatusEnabled.class));
    long start = now[0];

    // The three names come back sorted by reportedAt, not in the order they were reported.
    assertEquals(List.of("acra_folder_info", "battery_status", "device_status:core"),
        reportedAt(initializer));
    // The acra folder holds the single five-byte file written above.
    assertEquals(1, mAcraEvent.get("extra").get("file_count").asInt());
    assertEquals(5, mAcraEvent.get("extra").get("folder_size").asInt());
    now[0] = start + 10 * MINUTE;
    // Ten minutes on, nothing is due yet.
    assertEquals(List.of(), reportedAt(initializer));
    now[0] = start + 21 * MINUTE;
    // At 21 minutes the battery and device status reports are due again, but the acra report is
    // still not due.
    assertEquals(List.of("battery_status", "device_status:core"), reportedAt(initializer));

    // The acra folder's last report is kept in the analytics database, so a new reporter (one is
    // made for each injection) waits the day as well.
    AcraFolderInfoPeriodicReporter acra =
        mInjector.getInstance(AcraFolderInfoPeriodicReporter.class);
    // At 23 hours after start, a day has not passed since the report at start; at 24 hours plus 1
    // ms it has.
    assertFalse(acra.shouldInsertPeriodicEvent(start + 23 * 60 * MINUTE));
    assertTrue(acra.shouldInsertPeriodicEvent(start + 24 * 60 * MINUTE + 1));
  }

  private void record(JsonNode event, String kind) {
    mEvents.add(event.get("name").asText() + kind);
    // Keeps the acra event so its extra fields can be checked after the call.
    if (event.get("name").asText().equals("acra_folder_info")) {
      mAcraEvent = event;
    }
  }

  /** The names of this job's events that the reporters report, due at the initializer's time. */
  private List<String> reportedAt(AnalyticsInitializer initializer) {
    mEvents.clear();
    initializer.reportDueEvents();
    // Sorting gives a fixed order whatever order the initializer reports in.
    return mEvents.stream().filter(REPORTED::contains).sorted().toList();
  }
}

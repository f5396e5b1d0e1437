package com.facebook.dash.common.analytics;

import com.facebook.analytics.InteractionLogger;
import com.facebook.common.hardware.ScreenPowerState;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.dash.annotation.AnsibleLogCoreActionsAsCoreEvents;
import com.facebook.dash.common.preferences.DashCommonPrefKeys;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Injectable class for sending Android Dash specific events to be logged.
 * Wraps InteractionLogger class, including Dash-specific data in the params for each event.
 *
 * Reports a sample of "core" actions to the server as core events.
 */
@ThreadSafe
@Singleton
public class DashInteractionLogger {

  private static final String DASH_STATUS = "dash_status";
  private static final String IS_SCREEN_ON = "is_screen_on";

  // Core action vars
  @VisibleForTesting
  static final long CORE_ACTION_RECORDING_DURATION_MS = 1 * 60 * 60 * 1000; // 1 Hours
  private static final long UNSET = -1;
  /**
   * Accessed only from synchronized methods; UNSET means no report time is known yet.
   */
  private long mLastReportTime = UNSET;

  private final InteractionLogger mInteractionLogger;
  private final ScreenPowerState mScreenPowerState;
  private final FbSharedPreferences mFbSharedPreferences;
  private final Clock mClock;

  /**
   * Kept as a provider and read on each event, so a change to the gate applies without building a
   * new logger.
   */
  private final Provider<TriState> mLogCoreActionsGKProvider;

  @Inject
  public DashInteractionLogger(
      InteractionLogger interactionLogger,
      ScreenPowerState screenPowerState,
      FbSharedPreferences fbSharedPreferences,
      Clock clock,
      @AnsibleLogCoreActionsAsCoreEvents Provider<TriState> logCoreActionsGKProvider) {
    mInteractionLogger = interactionLogger;
    mScreenPowerState = screenPowerState;
    mFbSharedPreferences = fbSharedPreferences;
    mClock = clock;
    mLogCoreActionsGKProvider = logCoreActionsGKProvider;
  }

  /**
   * Report application event.
   * If the event is a core action and core action logging is enabled,
   * it may be reported as a core event instead (sampled by time).
   */
  public synchronized void reportEvent(DashClientEvent dce) {
    // Added before branching, so sampled, unsampled and core events all carry the screen state.
    dce.addParameter(DASH_STATUS, getStatusNode());
    // Core actions go through time-based sampling when the gate is on.
    if (dce.isDashCoreAction() && mLogCoreActionsGKProvider.get() == TriState.YES) {
      sampleAndReportCoreEvent(dce);
    } else {
      mInteractionLogger.reportEvent(dce);
    }
  }

  /**
   * Reports the event to the server as a "core" event.
   */
  public synchronized void reportCoreEvent(DashClientEvent dce) {
    // Skips sampling and leaves mLastReportTime unchanged.
    dce.addParameter(DASH_STATUS, getStatusNode());
    mInteractionLogger.reportCoreEvent(dce);
  }

  /**
   * Gathers up state required in different events and returns a JsonNode.
   */
  private ObjectNode getStatusNode() {
    ObjectNode statusNode = new ObjectNode(JsonNodeFactory.instance);
    statusNode.put(IS_SCREEN_ON, mScreenPowerState.isScreenOn());
    return statusNode;
  }

  /**
   * Samples and reports events to the server.
   *
   * Super simple sampling just based on time. We sample 1 core event every hour.
   *
   * This method is thread safe because the ensuing action is done in a syncronized method
   * and we are reading SharedPreferences which is thread safe
   *
   * @param dce The event
   */
  private void sampleAndReportCoreEvent(DashClientEvent dce) {
    // Read the preference if we don't have a value.
    if (mLastReportTime == UNSET) {
      // The stored value is read only once. If nothing was ever stored, it stays UNSET, and the
      // next check reports immediately.
      mLastReportTime =
          mFbSharedPreferences.getLong(
              DashCommonPrefKeys.PREF_LAST_TIME_EVENT_WAS_RECORDED, UNSET);
    }

    // With a last report at 0 ms, an event at 3,599,999 ms goes out as a regular event and one at
    // 3,600,000 ms goes out as core, because the comparison is >=.
    if (mLastReportTime == UNSET || mClock.now() - mLastReportTime >= CORE_ACTION_RECORDING_DURATION_MS) {
      // if we can sample this event, add on the metadata necessary for the backend to know
      // this was a sampled event
      dce.addParameter("is_core_action", true);
      mInteractionLogger.reportCoreEvent(dce);

      // The clock is read again here, so the saved time can be slightly later than the time used
      // in the check.
      mLastReportTime = mClock.now();
      // save this to the store
      commitLastRecordPreference(mLastReportTime);
    } else {
      mInteractionLogger.reportEvent(dce);
    }
  }

  private void commitLastRecordPreference(long lastRecordTime) {
    // The time is persisted so that a new instance reads it back and keeps the hourly window
    // across restarts.
    mFbSharedPreferences
        .edit()
        .putLong(
            DashCommonPrefKeys.PREF_LAST_TIME_EVENT_WAS_RECORDED, lastRecordTime)
        .commit();
  }
}

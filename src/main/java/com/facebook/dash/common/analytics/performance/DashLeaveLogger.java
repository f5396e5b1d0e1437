/*
 * Times a performance marker from one of four start calls until the activity's onStop, using a
 * PerformanceLogger that must not be null. Each start method passes a marker name to
 * setCurrentMarkerFor, which first cancels any marker still open and then starts a new one.
 * onActivityStop stops and clears whatever marker is open, so at most one measurement is in flight
 * at a time.
 */
package com.facebook.dash.common.analytics.performance;

import static com.facebook.dash.common.analytics.performance.DashPerfConstants.DASH_ACTIVITY_LAUNCH_APP_LEAVE;
import static com.facebook.dash.common.analytics.performance.DashPerfConstants.DASH_ACTIVITY_MESSAGES_LEAVE;
import static com.facebook.dash.common.analytics.performance.DashPerfConstants.DASH_ACTIVITY_MESSAGE_LEAVE;
import static com.facebook.dash.common.analytics.performance.DashPerfConstants.DASH_ACTIVITY_NOTIFICATION_LEAVE;

import com.facebook.analytics.performance.MarkerConfig;
import com.facebook.analytics.performance.PerformanceLogger;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public class DashLeaveLogger {

  private final PerformanceLogger mPerformanceLogger;
  /**
   * The marker being timed right now; absent when none is open, which makes both stop and cancel
   * no-ops.
   */
  private Optional<MarkerConfig> mCurrentMarker = Optional.absent();

  public DashLeaveLogger(PerformanceLogger performanceLogger) {
    mPerformanceLogger = Preconditions.checkNotNull(performanceLogger);
  }

  public void startNotificationLeave() {
    setCurrentMarkerFor(DASH_ACTIVITY_NOTIFICATION_LEAVE);
  }

  public void startMessageLeave() {
    setCurrentMarkerFor(DASH_ACTIVITY_MESSAGE_LEAVE);
  }

  public void startLaunchAppLeave() {
    setCurrentMarkerFor(DASH_ACTIVITY_LAUNCH_APP_LEAVE);
  }

  public void startMessagesLeave() {
    setCurrentMarkerFor(DASH_ACTIVITY_MESSAGES_LEAVE);
  }

  /**
   * @see android.app.Activity#onStop()
   */
  public void onActivityStop() {
    // A stop with no prior start, or a second stop, does nothing because the field was cleared.
    if (mCurrentMarker.isPresent()) {
      mPerformanceLogger.markStop(mCurrentMarker.get());
      mCurrentMarker = Optional.absent();
    }
  }

  /**
   * Drops the marker currently being measured without stopping it.
   */
  private void cancelCurrentMeasuring() {
    if (mCurrentMarker.isPresent()) {
      // Removal is by the marker's name, so the open measurement is discarded rather than reported
      // as stopped.
      mPerformanceLogger.removeMarker(mCurrentMarker.get().getName());
      mCurrentMarker = Optional.absent();
    }
  }

  private void setCurrentMarkerFor(String measureName) {
    // Starting a message leave and then a notification leave drops the message marker, so
    // onActivityStop reports only the notification one.
    cancelCurrentMeasuring();
    // A null name throws here after the previous marker is already cancelled, leaving no marker
    // open.
    MarkerConfig marker = new MarkerConfig(Preconditions.checkNotNull(measureName));
    mCurrentMarker = Optional.of(marker);
    mPerformanceLogger.markStart(marker);
  }
}

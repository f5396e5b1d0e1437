package com.facebook.analytics.useractions.utils;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.common.time.MonotonicClock;
import com.facebook.debug.log.BLog;
import com.google.common.base.Preconditions;

import java.security.SecureRandom;

/**
 * helper class to avoid having to push parameters such as {@link #mMonotonicClock},
 * {@link #genSessionID} etc. in onClick, onScroll etc helpers.
 */
public class UserActionEventLog {

  public static final String LOG_TAG = "UserActionEventLog";

  private long currentSessionID;

  private final AnalyticsLogger mAnalyticsLogger;
  private final MonotonicClock mMonotonicClock;
  private final SecureRandom mSecureRandom;

  public UserActionEventLog(
      AnalyticsLogger analyticsLogger,
      MonotonicClock monotonicClock,
      SecureRandom secureRandom) {
    mAnalyticsLogger = analyticsLogger;
    mMonotonicClock = monotonicClock;
    mSecureRandom = secureRandom;
  }

  /**
   * Scales the current clock reading by a random fraction.
   * @return a random session ID
   */
  private long genSessionID() {
    // nextFloat() is in [0, 1), so the ID is in [0, now). For example, now() = 1,000,000 and a
    // float of 0.25 give 250,000.
    return (long) (mMonotonicClock.now() * mSecureRandom.nextFloat());
  }

  public void initSession() {
    // The ID must be set before the SESSION_STARTED event is logged so that this event carries the
    // new ID.
    this.currentSessionID = genSessionID();
    this.log(new UserActionEvent(UserActionType.SESSION_STARTED));
  }

  public void log(UserActionEvent event) {
    // Before initSession is called, every event carries an ID of 0.
    event.addParameter("user_actions_session_id", currentSessionID);
    mAnalyticsLogger.reportEvent(event);

    BLog.d(LOG_TAG, event.toString());
  }

  /**
   * convenience method for logging a user action with no additional
   * parameters.
   */
  public void log(UserActionType eventType) {
    Preconditions.checkNotNull(eventType);
    this.log(new UserActionEvent(eventType));
  }

  public void log(UserActionType eventType, String viewPath) {
    this.log(new UserActionEvent(eventType, viewPath));
  }
}

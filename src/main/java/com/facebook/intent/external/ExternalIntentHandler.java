/*
 * Base for handlers that start intents leading out of the app. Subclasses implement three launch
 * methods, one for a plain Context and two that start for a result from an Activity or a support
 * Fragment. They share the secure context helper for starting intents, the event builder and
 * logger for analytics, and the error reporter.
 */
package com.facebook.intent.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.CommonEventsBuilder;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.content.SecureContextHelper;

/**
 * Starts intents that lead out of the app. Each app's handler decides how a start is made and
 * reported, and names itself as the source of its reports.
 */
public abstract class ExternalIntentHandler {
  protected final SecureContextHelper mSecureContextHelper;
  protected final CommonEventsBuilder mAnalyticsEventBuilder;
  protected final AnalyticsLogger mAnalyticsLogger;
  protected final FbErrorReporter mErrorReporter;

  protected ExternalIntentHandler(
      SecureContextHelper secureContextHelper,
      CommonEventsBuilder analyticsEventBuilder,
      AnalyticsLogger analyticsLogger,
      FbErrorReporter errorReporter) {
    mSecureContextHelper = secureContextHelper;
    mAnalyticsEventBuilder = analyticsEventBuilder;
    mAnalyticsLogger = analyticsLogger;
    mErrorReporter = errorReporter;
  }

  public abstract void launchExternalIntent(Intent intent, Context context);

  /**
   * requestCode is what the activity's onActivityResult receives back, as with
   * Activity.startActivityForResult.
   */
  public abstract void launchExternalIntentForResult(
      Intent intent, int requestCode, Activity activity);

  /**
   * This overload exists for a support Fragment, whose own startActivityForResult routes the
   * result back to that fragment rather than to its activity.
   */
  public abstract void launchExternalIntentForResult(
      Intent intent, int requestCode, Fragment fragment);

  protected abstract String getAnalyticsSourceString();
}

/*
 * Launches external intents for Dash through SecureContextHelper and logs each launch first as an
 * analytics event. Every launch method reports an ExternalIntentHandlerReportEvent, then asks
 * KeyguardManager whether input is restricted by the lock screen. If it is not, the intent is
 * started directly as an external activity. If it is, the intent is wrapped as the "targetIntent"
 * extra of an internal intent aimed at the configured component, and that wrapper is started
 * instead. The three launch methods differ only in what starts the activity (a context, an
 * activity or a fragment) and whether a request code is passed on.
 */
package com.facebook.dash.externalintent;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.CommonEventsBuilder;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.content.SecureContextHelper;
import com.facebook.dash.common.analytics.DashClientEvent;
import com.facebook.dash.common.analytics.DashInteractionLogger;
import com.facebook.intent.external.ExternalIntentHandler;
import com.google.common.base.Strings;

/**
 * DashExternalIntentHandler launches external intents from Dash and reports each launch.
 */
public class DashExternalIntentHandler extends ExternalIntentHandler {
  private static final String ACTION = "opens_external_intent";
  private static final String MODULE = "dash_external_intent";

  /**
   * Component that receives the wrapped intent while the keyguard is active; it is supplied by the
   * caller and used by all three launch paths.
   */
  private final ComponentName mComponentName;
  private final KeyguardManager mKeyguardManager;
  private final DashInteractionLogger mDashInteractionLogger;

  public DashExternalIntentHandler(
      ComponentName componentName,
      SecureContextHelper secureContextHelper,
      KeyguardManager keyguardManager,
      CommonEventsBuilder analyticsEventBuilder,
      AnalyticsLogger analyticsLogger,
      DashInteractionLogger dashLogger,
      FbErrorReporter errorReporter) {
    super(
        secureContextHelper,
        analyticsEventBuilder,
        analyticsLogger,
        errorReporter);

    mComponentName = componentName;
    mKeyguardManager = keyguardManager;
    mDashInteractionLogger = dashLogger;
  }

  @Override
  public void launchExternalIntent(Intent intent, Context context) {
    // Logged before the keyguard check, so the event is recorded on both branches, and it is
    // recorded even if the start call that follows throws.
    mDashInteractionLogger.reportEvent(new ExternalIntentHandlerReportEvent(intent));
    if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
      mSecureContextHelper.startExternalActivity(intent, context);
    } else {
      // While the keyguard is on, hand the intent to the launcher component,
      // which starts it and finishes itself.
      Intent ThirdPartyLauncherActivityIntent = new Intent()
          .setComponent(mComponentName)
          .putExtra("targetIntent", intent)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The NEW_TASK flag added above is needed because the caller may pass a context that is not
      // an activity. The result-returning variants below leave it off, since a new task would not
      // deliver a result back to the caller.
      mSecureContextHelper.startInternalActivity(ThirdPartyLauncherActivityIntent, context);
    }
  }

  @Override
  public void launchExternalIntentForResult(Intent intent, int requestCode, Activity activity) {
    mDashInteractionLogger.reportEvent(new ExternalIntentHandlerReportEvent(intent));
    if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
      mSecureContextHelper.startExternalActivityForResult(intent, requestCode, activity);
    } else {
      // The request code goes with the wrapper intent, so the caller's result callback fires for
      // the launcher component's result, not directly for the target's.
      Intent dummyIntent = new Intent()
          .setComponent(mComponentName)
          .putExtra("targetIntent", intent);
      mSecureContextHelper.startInternalActivityForResult(dummyIntent, requestCode, activity);
    }
  }

  @Override
  public void launchExternalIntentForResult(
      Intent intent,
      int requestCode,
      Fragment fragment) {
    mDashInteractionLogger.reportEvent(new ExternalIntentHandlerReportEvent(intent));
    if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
      mSecureContextHelper.startExternalActivityForResult(intent, requestCode, fragment);
    } else {
      // Same wrapping as the activity variant, except that the fragment receives the result.
      Intent dummyIntent = new Intent()
          .setComponent(mComponentName)
          .putExtra("targetIntent", intent);
      mSecureContextHelper.startInternalActivityForResult(dummyIntent, requestCode, fragment);
    }
  }

  @Override
  protected String getAnalyticsSourceString() {
    return "dash";
  }

  /**
   * Builds the event with action "opens_external_intent" in module "dash_external_intent" and adds
   * only the intent fields that are present. For example, an intent with an action and a data URI
   * but no explicit component yields just intent_action and data_uri. The class_name and
   * package_name parameters appear only when a component is set and those names are non-empty.
   */
  private class ExternalIntentHandlerReportEvent extends DashClientEvent {
    private static final String INTENT_ACTION = "intent_action";
    private static final String CLASS_NAME = "class_name";
    private static final String PACKAGE_NAME = "package_name";
    private static final String DATA_URI = "data_uri";

    public ExternalIntentHandlerReportEvent(Intent intent) {
      super(ACTION);
      setModule(MODULE);

      if (!Strings.isNullOrEmpty(intent.getAction())) {
        addParameter(INTENT_ACTION, intent.getAction());
      }
      if (intent.getComponent() != null) {
        if (!Strings.isNullOrEmpty(intent.getComponent().getClassName())) {
          addParameter(CLASS_NAME, intent.getComponent().getClassName());
        }
        if (!Strings.isNullOrEmpty(intent.getComponent().getPackageName())) {
          addParameter(PACKAGE_NAME, intent.getComponent().getPackageName());
        }
      }
      if (!Strings.isNullOrEmpty(intent.getDataString())) {
        addParameter(DATA_URI, intent.getDataString());
      }
    }
  }
}

package com.facebook.content;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.debug.log.BLog;

/**
 * Starts activities, keeping internal starts inside this app: an internal intent with no component
 * is limited to this app's package, and one whose component is in another package is not started.
 * External starts go wherever the intent resolves.
 */
public class SecureContextHelper {
  private static final Class<?> TAG = SecureContextHelper.class;

  public void startInternalActivity(Intent intent, Context context) {
    if (makeInternal(intent, context)) {
      context.startActivity(intent);
    }
  }

  public void startInternalActivityForResult(Intent intent, int requestCode, Activity activity) {
    if (makeInternal(intent, activity)) {
      activity.startActivityForResult(intent, requestCode);
    }
  }

  public void startInternalActivityForResult(Intent intent, int requestCode, Fragment fragment) {
    if (makeInternal(intent, fragment.getActivity())) {
      fragment.startActivityForResult(intent, requestCode);
    }
  }

  public void startExternalActivity(Intent intent, Context context) {
    context.startActivity(intent);
  }

  public void startExternalActivityForResult(Intent intent, int requestCode, Activity activity) {
    activity.startActivityForResult(intent, requestCode);
  }

  public void startExternalActivityForResult(Intent intent, int requestCode, Fragment fragment) {
    fragment.startActivityForResult(intent, requestCode);
  }

  /**
   * @return false if the intent names a component of another package
   */
  private boolean makeInternal(Intent intent, Context context) {
    String packageName = context.getPackageName();
    ComponentName component = intent.getComponent();
    if (component == null) {
      intent.setPackage(packageName);
      return true;
    }
    if (!packageName.equals(component.getPackageName())) {
      BLog.e(TAG, "Not starting " + component + " as an internal activity of " + packageName);
      return false;
    }
    return true;
  }
}

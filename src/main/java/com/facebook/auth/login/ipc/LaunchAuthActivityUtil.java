/*
 * Declares two navigation calls: login started from an Activity, logout from any Context.
 */
package com.facebook.auth.login.ipc;

import android.app.Activity;
import android.content.Context;

public interface LaunchAuthActivityUtil {
  public void gotoLoginActivity(Activity activity);
  public void gotoLogoutActivity(Context context);
}

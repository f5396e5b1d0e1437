/*
 * Builds helpers for two components in the current package, the main Home activity and
 * HomeNuxHelperActivity. Its one operation enables the main Home component and then briefly
 * enables the helper activity. While the helper is enabled, it asks the package manager to resolve
 * a HOME intent, and afterwards it disables the helper again.
 */
package com.facebook.home.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class HomeIntentTakeoverHelper {

  private final PackageManager mPackageManager;
  private final ComponentNameHelper mHomeIntentComponentHelper;
  private final ComponentNameHelper mFakeIntentComponentHelper;

  private static final String HOME_INTENT_COMPONENT_NAME =
      "com.facebook.home.HomeActivity";
  private static final String HOME_FAKE_COMPONENT_NAME =
      "com.facebook.home.activities.HomeNuxHelperActivity";

  public HomeIntentTakeoverHelper(Context context) {
    mPackageManager = context.getPackageManager();
    mHomeIntentComponentHelper = new ComponentNameHelper(
        mPackageManager,
        new ComponentName(context, HOME_INTENT_COMPONENT_NAME));
    mFakeIntentComponentHelper = new ComponentNameHelper(
        mPackageManager,
        new ComponentName(context, HOME_FAKE_COMPONENT_NAME));
  }

  public void clearDefaultHomeIntent() {

    // Make sure the main Home component is enabled.
    mHomeIntentComponentHelper.setComponentEnabled(true);

    // Temporarily enable the fake Home component, resolve the HOME intent, then disable it again.
    mFakeIntentComponentHelper.setComponentEnabled(true);
    // The resolved activity is ignored, so only the call itself, made while the helper component
    // is enabled, matters here; keep the enable, resolve, disable order.
    mPackageManager.resolveActivity(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
    mFakeIntentComponentHelper.setComponentEnabled(false);
  }
}

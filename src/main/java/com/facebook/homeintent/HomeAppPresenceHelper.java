package com.facebook.homeintent;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import javax.inject.Inject;

/**
 * Tells whether the home app (the V1 launcher) is installed and whether its activity that answers
 * the home intent is enabled.
 */
public class HomeAppPresenceHelper {
  static final String HOME_APP_PACKAGE = "com.facebook.home";
  private static final String HOME_INTENT_ACTIVITY = "com.facebook.home.HomeActivity";

  private final PackageManager mPackageManager;

  @Inject
  public HomeAppPresenceHelper(PackageManager packageManager) {
    mPackageManager = packageManager;
  }

  public boolean isV1Installed() {
    try {
      mPackageManager.getPackageInfo(HOME_APP_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * A component left in its default state is as enabled as the home app's manifest declares it.
   */
  public boolean isHomeAppHomeIntentActivityEnabled() {
    ComponentName component = new ComponentName(HOME_APP_PACKAGE, HOME_INTENT_ACTIVITY);
    try {
      int setting = mPackageManager.getComponentEnabledSetting(component);
      if (setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
        return mPackageManager.getActivityInfo(
            component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
      }
      return setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    } catch (IllegalArgumentException e) {
      // Thrown for a component the package manager does not know.
      return false;
    }
  }
}

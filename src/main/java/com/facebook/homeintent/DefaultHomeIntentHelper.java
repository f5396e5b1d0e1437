package com.facebook.homeintent;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import javax.inject.Inject;

/**
 * Tells which app the home intent goes to by default.
 */
public class DefaultHomeIntentHelper {

  public enum DefaultHomeIntentHolder {
    /** The home app (see HomeAppPresenceHelper). */
    HOME_APP,
    /** No default is chosen: the system asks the user. */
    NO_DEFAULT,
    OTHER_APP
  }

  /** The package of the system's chooser, which the home intent resolves to with no default. */
  private static final String SYSTEM_PACKAGE = "android";

  private final PackageManager mPackageManager;

  @Inject
  public DefaultHomeIntentHelper(PackageManager packageManager) {
    mPackageManager = packageManager;
  }

  public DefaultHomeIntentHolder resolveHomeIntentHolder() {
    ResolveInfo resolveInfo = mPackageManager.resolveActivity(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
        PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfo == null || resolveInfo.activityInfo == null
        || SYSTEM_PACKAGE.equals(resolveInfo.activityInfo.packageName)) {
      return DefaultHomeIntentHolder.NO_DEFAULT;
    }
    if (HomeAppPresenceHelper.HOME_APP_PACKAGE.equals(resolveInfo.activityInfo.packageName)) {
      return DefaultHomeIntentHolder.HOME_APP;
    }
    return DefaultHomeIntentHolder.OTHER_APP;
  }
}

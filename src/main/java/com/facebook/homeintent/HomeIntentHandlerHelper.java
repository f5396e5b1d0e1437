package com.facebook.homeintent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Finds the device's own launcher, the app other than this one that handles the home intent (the
 * default one if the user chose it, else the first one installed), and tells which kind it is, so
 * its favorites can be read the way that launcher stores them.
 */
public class HomeIntentHandlerHelper {
  private static final String SYSTEM_PACKAGE = "android";
  private static final String TOUCHWIZ_ICS_PACKAGE = "com.sec.android.app.launcher";
  private static final String TOUCHWIZ_GB_PACKAGE = "com.sec.android.app.twlauncher";
  private static final String SENSE_PACKAGE = "com.htc.launcher";

  /** Models of the Galaxy S4, whose TouchWiz launcher numbers its home pages from 0. */
  private static final Set<String> GALAXY_S4_MODEL_PREFIXES = ImmutableSet.of(
      "GT-I950", "GT-I9515", "SGH-I337", "SGH-M919", "SCH-I545", "SPH-L720", "SCH-R970",
      "SHV-E300", "SC-04E");
  /** Models of the HTC One family that came with Sense 5. */
  private static final Set<String> HTC_ONE_MODELS = ImmutableSet.of(
      "HTC One", "HTC One 801e", "HTC One mini", "HTC One max", "HTC_PN071", "HTC6500LVW",
      "HTCONE");

  private final Context mContext;
  private final PackageManager mPackageManager;

  public HomeIntentHandlerHelper(Context context) {
    mContext = context;
    mPackageManager = context.getPackageManager();
  }

  /**
   * @return the home activity of the device's launcher, or null if no other app handles home
   */
  @Nullable
  public ComponentName getDefaultLauncherComponentName() {
    Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    ResolveInfo preferred =
        mPackageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
    if (isOtherLauncher(preferred)) {
      return getComponentName(preferred);
    }
    for (ResolveInfo info : mPackageManager.queryIntentActivities(homeIntent, 0)) {
      if (isOtherLauncher(info)) {
        return getComponentName(info);
      }
    }
    return null;
  }

  public boolean isICSTouchWizLauncher() {
    return isDefaultLauncherPackage(TOUCHWIZ_ICS_PACKAGE);
  }

  public boolean isSamsungS4TouchWizLauncher() {
    if (!isICSTouchWizLauncher()) {
      return false;
    }
    for (String prefix : GALAXY_S4_MODEL_PREFIXES) {
      if (Build.MODEL != null && Build.MODEL.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  public boolean isGBTouchWizLauncher() {
    return isDefaultLauncherPackage(TOUCHWIZ_GB_PACKAGE);
  }

  public boolean isSenseLauncher() {
    return isDefaultLauncherPackage(SENSE_PACKAGE);
  }

  public boolean isHTCOneSenseLauncher() {
    return isSenseLauncher() && HTC_ONE_MODELS.contains(Build.MODEL);
  }

  private boolean isDefaultLauncherPackage(String packageName) {
    ComponentName launcher = getDefaultLauncherComponentName();
    return launcher != null && packageName.equals(launcher.getPackageName());
  }

  /**
   * The system's chooser answers the home intent when no default is chosen; it is no launcher.
   */
  private boolean isOtherLauncher(@Nullable ResolveInfo info) {
    if (info == null || info.activityInfo == null) {
      return false;
    }
    String packageName = info.activityInfo.packageName;
    return !SYSTEM_PACKAGE.equals(packageName) && !mContext.getPackageName().equals(packageName);
  }

  private static ComponentName getComponentName(ResolveInfo info) {
    return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
  }
}

/*
 * install registers this app and a second package with Robolectric's package manager. It signs
 * this app with SIGNED and gives the other package the chosen signature and enabled flag. It then
 * adds one activity per action, each with an intent filter for that action in the DEFAULT
 * category. Passing SIGNED or OTHER_SIGNATURE lets a test make the two signatures match or differ.
 */
package com.facebook.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Gives Robolectric's package manager the main app, another program, with the activities and
 * signature that this app checks.
 */
final class MainApp {
  static final String PACKAGE = "com.facebook.katana";
  static final Signature SIGNED = new Signature("0102030405");
  static final Signature OTHER_SIGNATURE = new Signature("0a0b0c0d0e");

  private MainApp() {
  }

  static void install(Signature signature, boolean enabled, String... actions) {
    ShadowPackageManager packageManager =
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    String self = RuntimeEnvironment.getApplication().getPackageName();
    // This app's own signature is set on every call, so whether the two match depends only on the
    // signature passed in.
    packageManager.getInternalMutablePackageInfo(self).signatures = new Signature[] {SIGNED};

    PackageInfo info = new PackageInfo();
    info.packageName = PACKAGE;
    info.signatures = new Signature[] {signature};
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = PACKAGE;
    info.applicationInfo.enabled = enabled;
    packageManager.installPackage(info);
    for (String action : actions) {
      // Each activity is named after its action: action X becomes the package, then .activity.,
      // then X.
      ComponentName component = new ComponentName(PACKAGE, PACKAGE + ".activity." + action);
      ActivityInfo activity = packageManager.addActivityIfNotPresent(component);
      // Shares the package's ApplicationInfo, so the activity reports the same enabled flag.
      activity.applicationInfo = info.applicationInfo;
      IntentFilter filter = new IntentFilter(action);
      // DEFAULT is needed for implicit startActivity intents to resolve to this activity.
      filter.addCategory("android.intent.category.DEFAULT");
      packageManager.addIntentFilterForActivity(component, filter);
    }
  }
}

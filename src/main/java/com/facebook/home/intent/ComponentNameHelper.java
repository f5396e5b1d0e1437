/*
 * Wraps the package manager's per-component enabled setting for one component name, which is fixed
 * at construction. setComponentEnabled writes an explicit enabled or disabled state, and
 * getComponentEnabled reads that state back.
 */
package com.facebook.home.intent;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * Helper class for disabling/enabling components
 */
public class ComponentNameHelper {
  private final PackageManager mPackageManager;
  private final ComponentName mIntentHolderComponentName;

  public ComponentNameHelper(PackageManager packageManager,
                             ComponentName intentHolderComponentName) {
    mPackageManager = packageManager;
    mIntentHolderComponentName = intentHolderComponentName;
  }

  public void setComponentEnabled(boolean enable) {
    int newEnabledSetting = enable ?
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

    // DONT_KILL_APP keeps the app's process running when the component state changes.
    mPackageManager.setComponentEnabledSetting(
        mIntentHolderComponentName,
        newEnabledSetting,
        PackageManager.DONT_KILL_APP);
  }

  public boolean getComponentEnabled() {
    // Only an explicit enabled state counts as enabled; the default state, which defers to the
    // manifest, reads as false.
    return mPackageManager.getComponentEnabledSetting(mIntentHolderComponentName) ==
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
  }
}

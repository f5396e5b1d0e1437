package com.facebook.common.market;

import android.content.pm.PackageManager;

/**
 * Builds intents for the Google Play store; the app module binds it with the app's package
 * manager.
 */
public class GooglePlayIntentHelper {
  private final PackageManager mPackageManager;

  public GooglePlayIntentHelper(PackageManager packageManager) {
    mPackageManager = packageManager;
  }
}

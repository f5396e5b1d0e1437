package com.facebook.dash.launchables.model;

import android.content.Context;

import javax.inject.Inject;

/**
 * Names the content provider that serves the launchables database, LaunchablesContentProvider.
 */
public class LaunchablesContract {
  public static final String PROVIDER_SHORT_NAME = "launchables";

  private final String mPackageName;

  @Inject
  public LaunchablesContract(Context context) {
    mPackageName = context.getPackageName();
  }

  public String getAuthority() {
    return getAuthority(mPackageName);
  }

  /**
   * The authority of the launchables provider of the given app, e.g.
   * com.facebook.home.dev.provider.launchables.
   */
  public static String getAuthority(String packageName) {
    return packageName + ".provider." + PROVIDER_SHORT_NAME;
  }
}

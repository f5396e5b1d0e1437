package com.facebook.base;

/**
 * Constants of this build: the development build is a beta build, in which assertions, debug
 * logging and the injector's binding-annotation checks are on.
 */
public class BuildConstants {
  private static final boolean IS_BETA_BUILD = true;
  private static final String FB4A_PACKAGE_NAME = "com.facebook.katana";

  public static boolean isBetaBuild() {
    return IS_BETA_BUILD;
  }

  public static String getFb4aPackageName() {
    return FB4A_PACKAGE_NAME;
  }

  /**
   * Where the user gets a newer build of the main app.
   */
  public static String getUpgradeURL() {
    return "market://details?id=" + FB4A_PACKAGE_NAME;
  }
}

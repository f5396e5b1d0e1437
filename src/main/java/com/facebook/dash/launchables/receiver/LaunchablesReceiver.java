/*
 * Sends shortcut install and uninstall requests, package-change broadcasts, external-storage,
 * locale, configuration and wallpaper broadcasts, and matching test actions, on to
 * LaunchablesService. The constructor maps every one of these actions to one shared delegating
 * receiver. On each broadcast, that receiver first checks whether the OS supports Dash. It then
 * points the incoming intent at the service and starts it, so the service gets the original
 * action, data and extras.
 */
package com.facebook.dash.launchables.receiver;

import android.content.Context;
import android.content.Intent;

import com.facebook.content.ActionReceiver;
import com.facebook.content.BroadcastReceiverLike;
import com.facebook.content.DynamicSecureBroadcastReceiver;
import com.facebook.dash.common.annotation.IsDashSupportedByCurrentOS;
import com.facebook.dash.launchables.service.LaunchablesService;
import com.facebook.inject.FbInjector;
import com.google.common.collect.ImmutableMap;

public class LaunchablesReceiver extends DynamicSecureBroadcastReceiver {
  /**
   * These test actions go through the same delegating receiver as the real broadcasts, so they
   * drive the service along the same path.
   */
  public static final String TEST_INSTALL_SHORTCUT =
      "com.facebook.dash.launchables.action.TEST_INSTALL_SHORTCUT";
  public static final String TEST_UNINSTALL_SHORTCUT =
      "com.facebook.dash.launchables.action.TEST_UNINSTALL_SHORTCUT";
  public static final String TEST_UNINSTALL_ALL_SHORTCUTS =
      "com.facebook.dash.launchables.action.TEST_UNINSTALL_ALL_SHORTCUTS";
  public static final String TEST_PACKAGE_ADDED =
      "com.facebook.dash.launchables.action.TEST_PACKAGE_ADDED";
  public static final String TEST_PACKAGE_REMOVED =
      "com.facebook.dash.launchables.action.TEST_PACKAGE_REMOVED";
  public static final String TEST_PACKAGE_CHANGED =
      "com.facebook.dash.launchables.action.TEST_PACKAGE_CHANGED";

  /**
   * These are the launcher broadcast actions that apps send to ask for a home-screen shortcut to
   * be added or removed.
   */
  public static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
  public static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

  public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

  /**
   * Adaptor class to delegate the intent back to the service.
   */
  private static final LaunchablesServiceDelegatingActionReceiver mReceiver =
      new LaunchablesServiceDelegatingActionReceiver();

  /**
   * The receiver keeps no state, so a single static instance serves every mapped action.
   */
  private static class LaunchablesServiceDelegatingActionReceiver implements ActionReceiver {
    @Override
    public void onReceive(Context context, Intent intent, BroadcastReceiverLike receiver) {
      boolean isDashSupported =
          FbInjector.get(context).getInstance(Boolean.class, IsDashSupportedByCurrentOS.class);

      // On an OS without Dash support, the whole process exits with status 0 and the service is
      // never started for this broadcast.
      if (!isDashSupported) {
        System.exit(0);
      }

      // setClass makes the intent explicit while keeping its action, data and extras, so the
      // service can switch on the original action.
      intent.setClass(context, LaunchablesService.class);
      context.startService(intent);
    }
  }

  public LaunchablesReceiver() {
    // ImmutableMap.Builder.build() throws on duplicate keys, so each action may appear only once
    // in this map.
    super(new ImmutableMap.Builder<String, ActionReceiver>()
        .put(INSTALL_SHORTCUT, mReceiver)
        .put(UNINSTALL_SHORTCUT, mReceiver)
        .put(TEST_INSTALL_SHORTCUT, mReceiver)
        .put(TEST_UNINSTALL_SHORTCUT, mReceiver)
        .put(TEST_UNINSTALL_ALL_SHORTCUTS, mReceiver)
        .put(Intent.ACTION_PACKAGE_ADDED, mReceiver)
        .put(Intent.ACTION_PACKAGE_REMOVED, mReceiver)
        .put(Intent.ACTION_PACKAGE_CHANGED, mReceiver)
        .put(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, mReceiver)
        .put(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE, mReceiver)
        .put(Intent.ACTION_LOCALE_CHANGED, mReceiver)
        .put(Intent.ACTION_CONFIGURATION_CHANGED, mReceiver)
        .put(Intent.ACTION_WALLPAPER_CHANGED, mReceiver)
        .put(TEST_PACKAGE_ADDED, mReceiver)
        .put(TEST_PACKAGE_REMOVED, mReceiver)
        .put(TEST_PACKAGE_CHANGED, mReceiver)
        .build());
  }
}

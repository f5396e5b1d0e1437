package com.facebook.dash.launchables.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.receiver.LaunchablesReceiver;
import com.facebook.inject.FbInjector;

import javax.annotation.Nullable;

/**
 * Takes the broadcasts that LaunchablesReceiver redirects here and applies them to the launchables
 * model on the service's worker thread, holding the model update lock: shortcuts to install or
 * uninstall, packages added, changed or removed, and locale, configuration and wallpaper changes.
 */
public class LaunchablesService extends IntentService {
  private LaunchablesModel mLaunchablesModel;

  public LaunchablesService() {
    super("LaunchablesService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mLaunchablesModel = FbInjector.get(this).getInstance(LaunchablesModel.class);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null || intent.getAction() == null) {
      return;
    }
    final String action = intent.getAction();
    final boolean isShortcutAction = LaunchablesReceiver.INSTALL_SHORTCUT.equals(action)
        || LaunchablesReceiver.TEST_INSTALL_SHORTCUT.equals(action)
        || LaunchablesReceiver.UNINSTALL_SHORTCUT.equals(action)
        || LaunchablesReceiver.TEST_UNINSTALL_SHORTCUT.equals(action);
    // The first empty cell and the duplicate check are read from the loaded shortcuts.
    if (isShortcutAction) {
      mLaunchablesModel.waitForShortcutsInitialization();
    }
    mLaunchablesModel.lock();
    try {
      handleAction(action, intent);
    } finally {
      mLaunchablesModel.unlock();
    }
  }

  private void handleAction(String action, Intent intent) {
    final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
    if (LaunchablesReceiver.INSTALL_SHORTCUT.equals(action)
        || LaunchablesReceiver.TEST_INSTALL_SHORTCUT.equals(action)) {
      mLaunchablesModel.addShortcutAtFirstEmptyCellInDatabase(intent);
    } else if (LaunchablesReceiver.UNINSTALL_SHORTCUT.equals(action)
        || LaunchablesReceiver.TEST_UNINSTALL_SHORTCUT.equals(action)) {
      mLaunchablesModel.removeShortcutsMatchingIntent(intent);
    } else if (LaunchablesReceiver.TEST_UNINSTALL_ALL_SHORTCUTS.equals(action)) {
      mLaunchablesModel.deleteAllItemsFromDatabase();
      mLaunchablesModel.reloadCaches();
    } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
      mLaunchablesModel.updateShortcutsLabels();
    } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
      mLaunchablesModel.updateDeviceConfigurationIfNeeded();
    } else if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
      mLaunchablesModel.updateWallpaper();
    } else {
      handlePackageAction(action, getPackageNames(intent), replacing);
    }
  }

  /**
   * An update of an installed package comes as PACKAGE_REMOVED then PACKAGE_ADDED, both with
   * EXTRA_REPLACING: the removal is skipped and the addition updates the package's apps.
   */
  private void handlePackageAction(String action, @Nullable String[] packages, boolean replacing) {
    if (packages == null || packages.length == 0) {
      return;
    }
    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
      if (replacing) {
        mLaunchablesModel.updateApplications(packages);
      } else {
        mLaunchablesModel.addApplications(packages);
      }
    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
      if (!replacing) {
        mLaunchablesModel.removeApplications(packages, true /* permanent */);
      }
    } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
      mLaunchablesModel.updateApplications(packages);
    } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
      mLaunchablesModel.addApplications(packages);
    } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
      // The apps come back when the storage is mounted again.
      mLaunchablesModel.removeApplications(packages, false /* permanent */);
    } else if (LaunchablesReceiver.TEST_PACKAGE_ADDED.equals(action)) {
      mLaunchablesModel.addApplicationsForTesting(packages);
    } else if (LaunchablesReceiver.TEST_PACKAGE_REMOVED.equals(action)) {
      mLaunchablesModel.removeApplicationsForTesting(packages);
    } else if (LaunchablesReceiver.TEST_PACKAGE_CHANGED.equals(action)) {
      mLaunchablesModel.updateApplicationsForTesting(packages);
    }
  }

  /**
   * The external-storage broadcasts list their packages in an extra; the others name one package
   * in their data, as "package:name".
   */
  @Nullable
  private static String[] getPackageNames(Intent intent) {
    if (intent.hasExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST)) {
      return intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
    }
    Uri data = intent.getData();
    return data == null ? null : new String[] { data.getSchemeSpecificPart() };
  }
}

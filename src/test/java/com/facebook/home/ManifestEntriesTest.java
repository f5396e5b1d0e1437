package com.facebook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.facebook.analytics.db.AnalyticsDatabaseSupplier;
import com.facebook.analytics.db.AnalyticsDbProperties;
import com.facebook.analytics.db.AnalyticsPropertyUtil;
import com.facebook.dash.launchables.receiver.LaunchablesReceiver;
import com.facebook.dash.launchables.service.LaunchablesService;
import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs started at the manifest's entries where no other test starts them there: each action of the
 * launchables receiver's filters, and the properties provider at its authority.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestEntriesTest {
  private final Application mApp = RuntimeEnvironment.getApplication();

  /**
   * Delivers the broadcast to the receiver that the manifest's filters give it. Robolectric
   * registers manifest receivers by their actions only, so a broadcast with data, which their
   * filters' schemes take, goes as the system hands it on: to a new instance of the class that the
   * package manager resolves from the manifest.
   */
  private void broadcast(Intent intent) throws Exception {
    List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(intent, 0);
    assertEquals(intent.getAction(), 1, receivers.size());
    if (intent.getData() == null) {
      mApp.sendBroadcast(intent);
    } else {
      ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
          .getDeclaredConstructor().newInstance()).onReceive(mApp, intent);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void eachActionOfTheLaunchablesReceiversFiltersIsHandedToTheLaunchablesService()
      throws Exception {
    List<Intent> intents = new ArrayList<Intent>();
    for (String action : List.of(LaunchablesReceiver.INSTALL_SHORTCUT,
        LaunchablesReceiver.UNINSTALL_SHORTCUT,
        LaunchablesReceiver.TEST_INSTALL_SHORTCUT,
        LaunchablesReceiver.TEST_UNINSTALL_SHORTCUT,
        LaunchablesReceiver.TEST_UNINSTALL_ALL_SHORTCUTS,
        Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE,
        Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE,
        Intent.ACTION_LOCALE_CHANGED,
        Intent.ACTION_CONFIGURATION_CHANGED,
        Intent.ACTION_WALLPAPER_CHANGED)) {
      intents.add(new Intent(action));
    }
    for (String action : List.of(Intent.ACTION_PACKAGE_ADDED,
        Intent.ACTION_PACKAGE_REMOVED,
        Intent.ACTION_PACKAGE_CHANGED,
        LaunchablesReceiver.TEST_PACKAGE_ADDED,
        LaunchablesReceiver.TEST_PACKAGE_REMOVED,
        LaunchablesReceiver.TEST_PACKAGE_CHANGED)) {
      intents.add(new Intent(action, Uri.parse("package:com.example.notes")));
    }
    for (Intent intent : intents) {
      String action = intent.getAction();
      shadowOf(mApp).clearStartedServices();
      broadcast(intent.setPackage(mApp.getPackageName()));
      Intent started = shadowOf(mApp).getNextStartedService();
      assertEquals(action, LaunchablesService.class.getName(),
          started == null ? null : started.getComponent().getClassName());
      assertEquals(action, started.getAction());
    }
  }

  @Test
  public void thePropertiesProviderServesTheAppsAnalyticsPropertiesAtTheManifestsAuthority() {
    FbInjector.get(mApp).getInstance(AnalyticsPropertyUtil.class)
        .setValueForKey(AnalyticsDbProperties.LAST_ACRA_FOLDER_INFO_SENT_TIME, 42L);
    Uri table = Uri.parse("content://com.facebook.home.dev.provider.properties/properties/"
        + Uri.encode(AnalyticsDatabaseSupplier.class.getName()) + "/properties");
    Cursor cursor = mApp.getContentResolver().query(table, new String[] {"value"}, "key = ?",
        new String[] {"last_acra_folder_info_sent_time"}, null);
    assertTrue(cursor.moveToNext());
    assertEquals("42", cursor.getString(0));
    cursor.close();
  }
}

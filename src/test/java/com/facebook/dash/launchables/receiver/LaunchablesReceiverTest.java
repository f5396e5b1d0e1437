/*
 * Sends broadcasts along the app's own path. The manifest must route each one to
 * LaunchablesReceiver, and the receiver must start LaunchablesService with the same action.
 * broadcast then runs that service until it stops itself and waits for the model. Results are
 * checked in the favorites table, which rows reads straight from its content provider, and in
 * AppsListener calls, which a dynamic proxy records as strings. setUp empties the pages first, so
 * each test starts with no stored items.
 */
package com.facebook.dash.launchables.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FavoritesContract;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.service.LaunchablesService;
import com.facebook.home.MainAppRedirectActivity;
import com.facebook.home.OobeActivity;
import com.facebook.inject.FbInjector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchablesReceiverTest {
  private static final String APP_PACKAGE = "com.example.notes";

  private final Application mApp = RuntimeEnvironment.getApplication();
  private LaunchablesModel mModel;
  /** Each AppsListener call the model made, as "method:package,..." */
  private final List<String> mAppEvents = new ArrayList<String>();

  @Before
  public void setUp() {
    mModel = FbInjector.get(mApp).getInstance(LaunchablesModel.class);
    finishModelOperations();
    // A Proxy implements the listener without a stub per method; only calls whose first argument
    // is a List leave an event, and methods without arguments get a null args.
    mModel.setAppsListener((LaunchablesModel.AppsListener) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {LaunchablesModel.AppsListener.class},
        (proxy, method, args) -> {
          if (args != null && args[0] instanceof List) {
            StringBuilder event = new StringBuilder(method.getName()).append(':');
            for (Object app : (List<?>) args[0]) {
              // Each package is followed by a comma, so one app gives
              // "onAppsAdded:com.example.notes,".
              event.append(((ApplicationInfo) app).getPackageName()).append(',');
            }
            mAppEvents.add(event.toString());
          }
          // A proxy returning null for a boolean method throws NullPointerException on unboxing,
          // so boolean methods answer false.
          return method.getReturnType() == boolean.class ? false : null;
        }));
    // The pages start empty.
    broadcast(new Intent(LaunchablesReceiver.TEST_UNINSTALL_ALL_SHORTCUTS));
    assertEquals(0, rows().size());
  }

  @Test
  public void installShortcutTakesTheFirstEmptyCellAndUninstallRemovesTheMatchingOnes() {
    broadcast(install("Home", MainAppRedirectActivity.class).putExtra("duplicate", false));
    broadcast(install("Oobe", OobeActivity.class));
    // With duplicate false a second Home is refused; without the extra, the next one is stored at
    // the next free cell, 2,0.
    broadcast(install("Home", MainAppRedirectActivity.class).putExtra("duplicate", false));
    assertEquals(List.of("Home@0,0,0", "Oobe@0,1,0"), rows());
    broadcast(install("Home", MainAppRedirectActivity.class));
    assertEquals(List.of("Home@0,0,0", "Oobe@0,1,0", "Home@0,2,0"), rows());

    Intent uninstall = install("Home", MainAppRedirectActivity.class)
        .setAction(LaunchablesReceiver.UNINSTALL_SHORTCUT);
    // Removes both Home rows; Oobe keeps its cell 1,0 rather than moving up.
    broadcast(uninstall);
    assertEquals(List.of("Oobe@0,1,0"), rows());
  }

  @Test
  public void packageAddedAndRemovedAddAndRemoveTheApps() {
    ComponentName notes = new ComponentName(APP_PACKAGE, APP_PACKAGE + ".Main");
    shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(notes);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    // The launcher filter is what makes the activity count as an app.
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    try {
      shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(notes, launcher);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    mAppEvents.clear();
    broadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, false));
    assertEquals(List.of("onAppsAdded:" + APP_PACKAGE + ","), mAppEvents);

    // An update comes as a removal then an addition, both replacing: the app stays, updated.
    mAppEvents.clear();
    broadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, true));
    broadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, true));
    assertEquals(List.of("onAppsUpdated:" + APP_PACKAGE + ","), mAppEvents);

    mAppEvents.clear();
    // The package leaves the package manager before its removal broadcast arrives.
    shadowOf(mApp.getPackageManager()).removePackage(APP_PACKAGE);
    broadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, false));
    assertEquals(List.of("onAppsRemoved:" + APP_PACKAGE + ","), mAppEvents);
  }

  private Intent install(String name, Class<?> activity) {
    return new Intent(LaunchablesReceiver.INSTALL_SHORTCUT)
        .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
        .putExtra(Intent.EXTRA_SHORTCUT_INTENT,
            new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(mApp, activity)));
  }

  private static Intent packageIntent(String action, boolean replacing) {
    // Package broadcasts carry the package as data, package:<name>.
    return new Intent(action, Uri.parse("package:" + APP_PACKAGE))
        .putExtra(Intent.EXTRA_REPLACING, replacing);
  }

  /**
   * Delivers the broadcast to the receiver that the manifest names for it, as the system does, then
   * runs the service intent that the receiver started on the service's worker thread, and the
   * model operations it queued.
   */
  private void broadcast(Intent intent) {
    List<ResolveInfo> receivers = mApp.getPackageManager()
        .queryBroadcastReceivers(intent.setPackage(mApp.getPackageName()), 0);
    assertEquals(1, receivers.size());
    assertEquals(LaunchablesReceiver.class.getName(), receivers.get(0).activityInfo.name);
    // Cleared so getNextStartedService returns the service this onReceive starts.
    shadowOf(mApp).clearStartedServices();
    new LaunchablesReceiver().onReceive(mApp, intent);
    Intent started = shadowOf(mApp).getNextStartedService();
    assertEquals(LaunchablesService.class.getName(), started.getComponent().getClassName());
    assertEquals(intent.getAction(), started.getAction());

    ServiceController<LaunchablesService> service =
        Robolectric.buildService(LaunchablesService.class, started).create().startCommand(0, 1);
    // Wall-clock deadline because the worker runs on a real thread; each pass idles the main
    // looper for work the service posts there, then sleeps 10 ms.
    long deadline = System.currentTimeMillis() + 10000;
    while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // Fails when the service has not called stopSelf within 10 s.
    assertTrue("the service is still running", shadowOf(service.get()).isStoppedBySelf());
    service.destroy();
    finishModelOperations();
  }

  /** Waits for the model operations queued so far and the UI-thread work they post. */
  private void finishModelOperations() {
    // Runs pending UI-thread work first, which may queue model operations, so the batch below
    // lines up behind them.
    shadowOf(Looper.getMainLooper()).idle();
    try {
      mModel.batchUpdateItems(Collections.<ItemInfo>emptySet()).get(10, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The stored items as "title@screen,cellX,cellY", in id order. */
  private List<String> rows() {
    FavoritesContract favorites = FbInjector.get(mApp).getInstance(FavoritesContract.class);
    List<String> rows = new ArrayList<String>();
    Cursor c = mApp.getContentResolver().query(favorites.getContentUri(),
        new String[] {"title", "screen", "cellX", "cellY"}, null, null, "_id");
    try {
      while (c.moveToNext()) {
        rows.add(c.getString(0) + "@" + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3));
      }
    } finally {
      c.close();
    }
    return rows;
  }
}

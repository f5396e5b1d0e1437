/*
 * Checks CreateShortcutActivity, which shows an AlertDialog listing the activities that handle
 * ACTION_CREATE_SHORTCUT. It starts the chosen one for a result and passes that result back as its
 * own. setUp registers one fake creator with the Robolectric package manager, starts the activity
 * from an explicit intent and keeps the dialog it showed. The tests then pick the only row and
 * expect RESULT_OK with the creator's intent, or cancel the dialog and expect RESULT_CANCELED,
 * with the activity finishing in both cases.
 */
package com.facebook.dash.launchables.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CreateShortcutActivityTest {
  /**
   * Registered only with the shadow package manager, and the row count below shows it is the one
   * creator the activity finds.
   */
  private static final ComponentName CREATOR =
      new ComponentName("com.example.dialer", "com.example.dialer.DirectDialShortcut");

  private CreateShortcutActivity mActivity;
  private AlertDialog mDialog;

  @Before
  public void setUp() throws PackageManager.NameNotFoundException {
    ShadowPackageManager packageManager =
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    ActivityInfo creator = packageManager.addActivityIfNotPresent(CREATOR);
    // The label the dialog row is expected to show.
    creator.nonLocalizedLabel = "Direct dial";
    IntentFilter filter = new IntentFilter(Intent.ACTION_CREATE_SHORTCUT);
    // CATEGORY_DEFAULT lets lookups that accept only default activities still match this filter.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    packageManager.addIntentFilterForActivity(CREATOR, filter);

    // Started by the intent that LaunchablesFragment sends, as the manifest holds it.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateShortcutActivity.class);
    // Shows that the manifest declares the activity for the same intent Robolectric then builds it
    // from.
    assertEquals(CreateShortcutActivity.class.getName(), RuntimeEnvironment.getApplication()
        .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    mActivity = Robolectric.buildActivity(CreateShortcutActivity.class, intent).setup().get();
    // Taken right after setup, so this is the dialog the activity showed while starting.
    mDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void listsTheShortcutCreatorsStartsTheChosenOneAndReturnsItsResult() {
    ListView list = mDialog.getListView();
    assertEquals(1, list.getAdapter().getCount());
    TextView row = (TextView) list.getAdapter().getView(0, null, list);
    assertEquals("Direct dial", row.getText().toString());

    // Choosing row 0 starts that creator for a result, with ACTION_CREATE_SHORTCUT and its
    // explicit component.
    shadowOf(mDialog).clickOnItem(0);
    ShadowActivity shadow = shadowOf(mActivity);
    Intent started = shadow.getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CREATE_SHORTCUT, started.getAction());
    assertEquals(CREATOR, started.getComponent());

    Intent shortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann");
    // Feeding the creator's result back makes the activity finish with the same result code and
    // the very same intent object, as assertSame checks.
    shadow.receiveResult(started, Activity.RESULT_OK, shortcut);
    assertTrue(mActivity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    assertSame(shortcut, shadow.getResultIntent());
  }

  @Test
  public void cancellingTheListReturnsCanceled() {
    mDialog.cancel();
    // Idling runs the dialog's cancel handling, which finishes the activity with RESULT_CANCELED.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(mActivity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
  }
}

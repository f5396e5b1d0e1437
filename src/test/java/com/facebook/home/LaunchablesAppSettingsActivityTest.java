/*
 * Checks the launchables settings activity, using the intent the HOME menu sends to open it. The
 * tests check that its preference screen holds the launchables category, and that its checkboxes
 * read and write the injector's FbSharedPreferences. open first checks that the manifest resolves
 * the explicit intent, then builds the activity. tap finds a preference's row through the list
 * adapter and clicks that position, as a user would.
 */
package com.facebook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.dash.launchables.preferences.LaunchablesPreferences;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchablesAppSettingsActivityTest {
  /**
   * Each key serves twice: its string finds the checkbox with findPreference, and the key itself
   * reads the stored value back.
   */
  private static final PrefKey[] CHECKBOXES = {
      LaunchablesPreferences.PREF_LAUNCHABLES_DEBUG,
      LaunchablesPreferences.PREF_LAUNCHABLES_SHOW_SEARCH_BAR,
      LaunchablesPreferences.PREF_LAUNCHABLES_SHOW_STATUS_BAR,
      LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_FOLDERS,
      LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_MANAGE_PAGES,
      LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_ACTION_DIALOG};

  /** Opens the screen by the intent that the HOME screen's menu sends, as the manifest holds it. */
  private static LaunchablesAppSettingsActivity open() {
    Application application = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(application, LaunchablesAppSettingsActivity.class);
    // Fails here if the manifest does not declare the activity under this class.
    assertEquals(LaunchablesAppSettingsActivity.class.getName(),
        application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    return Robolectric.buildActivity(LaunchablesAppSettingsActivity.class, intent).setup().get();
  }

  /** Taps the preference's row in the screen's list. */
  private static void tap(LaunchablesAppSettingsActivity activity, Preference preference) {
    ListView list = activity.getListView();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Compared by identity, since the adapter's items are the preference objects themselves.
      if (adapter.getItem(i) == preference) {
        list.performItemClick(null, i, adapter.getItemId(i));
        return;
      }
    }
    // Reached only when no row in the list holds the preference.
    throw new AssertionError("no row for " + preference.getKey());
  }

  @Test
  public void showsTheLaunchablesPreferencesAndEachCheckboxWritesItsPreference() {
    LaunchablesAppSettingsActivity activity = open();
    Preference category = activity.getPreferenceScreen().getPreference(0);
    assertTrue(category instanceof LaunchablesPreferences);
    assertEquals("Launchables", category.getTitle());

    FbSharedPreferences prefs = FbInjector.get(activity).getInstance(FbSharedPreferences.class);
    for (PrefKey key : CHECKBOXES) {
      CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(key.toString());
      // The state is read before the tap and then used as the default for getBoolean. The
      // assertion therefore fails unless the tap wrote the flipped value.
      boolean checked = box.isChecked();
      tap(activity, box);
      // The key string is the assertion message, so a failure names the checkbox.
      assertEquals(key.toString(), !checked, prefs.getBoolean(key, checked));
    }
  }

  @Test
  public void aStoredValueIsShownAndNotReplacedByTheDefault() {
    PrefKey folders = LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_FOLDERS;
    // This first screen only supplies the injector. The value is committed before the second
    // screen opens.
    FbSharedPreferences prefs = FbInjector.get(open()).getInstance(FbSharedPreferences.class);
    prefs.edit().putBoolean(folders, false).commit();

    // A fresh screen, built after the store already holds false, has to show that stored value.
    CheckBoxPreference box = (CheckBoxPreference) open().findPreference(folders.toString());
    assertFalse(box.isChecked());
    // Asking with true as the default shows that the stored false is still there after the screen
    // set itself up.
    assertFalse(prefs.getBoolean(folders, true));
  }
}

/*
 * Robolectric tests of FbSharedPreferences taken from the app injector. They check that a
 * committed value reads back, that listeners registered for a key or a set of keys are called on
 * the main looper for those keys only, and that within one editor the last change to a key wins.
 * mListener asserts it is called on the main looper and records the string form of each changed
 * key in mTold.
 */
package com.facebook.prefs.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FbSharedPreferencesTest {
  /**
   * Two keys under the settings prefix and one under the config prefix; OTHER lies outside the set
   * that the second test registers.
   */
  private static final PrefKey NAME = SharedPrefKeys.SETTINGS_PREFIX.extend("name");
  private static final PrefKey COUNT = SharedPrefKeys.SETTINGS_PREFIX.extend("count");
  private static final PrefKey OTHER = SharedPrefKeys.CONFIG_PREFIX.extend("other");

  /**
   * Keys told to mListener in the order they came, as toString gives them, for example
   * "/settings/name".
   */
  private final List<String> mTold = Collections.synchronizedList(new ArrayList<String>());
  private final FbSharedPreferences.OnSharedPreferenceChangeListener mListener =
      new FbSharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(FbSharedPreferences prefs, PrefKey key) {
          assertSame(Looper.getMainLooper(), Looper.myLooper());
          mTold.add(key.toString());
        }
      };

  private static FbSharedPreferences prefs() {
    return FbInjector.get(RuntimeEnvironment.getApplication())
        .getInstance(FbSharedPreferences.class);
  }

  @Test
  public void aWrittenValueIsReadBackAndItsListenerIsTold() {
    FbSharedPreferences prefs = prefs();
    prefs.registerOnSharedPreferenceChangeListener(NAME, mListener);

    // The listener is already told when commit returns, with no looper idling, because the test
    // thread here is the main looper's thread.
    prefs.edit().putString(NAME, "Ann").commit();

    assertEquals("Ann", prefs.getString(NAME, null));
    assertEquals(List.of("/settings/name"), mTold);
  }

  @Test
  public void listenersByKeySetAreToldOnTheUiThreadForTheirKeysOnly() throws Exception {
    FbSharedPreferences prefs = prefs();
    Set<PrefKey> keys = Set.of(NAME, COUNT);
    prefs.registerOnSharedPreferenceChangeListener(keys, mListener);

    // Commits from another thread, writing one registered key and one key that is not registered.
    Thread writer = new Thread(() -> prefs.edit().putLong(COUNT, 3).putBoolean(OTHER, true).commit());
    writer.start();
    writer.join();
    // The value is readable as soon as the writer joins, but the listener has not been told yet;
    // its notice waits on the main looper.
    assertEquals(3, prefs.getLong(COUNT, 0));
    assertTrue(mTold.isEmpty());
    // Running the main looper delivers the notice, for COUNT only, since OTHER is not in the
    // registered set.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("/settings/count"), mTold);

    prefs.unregisterOnSharedPreferenceChangeListener(keys, mListener);
    // After unregistering with the same set, this commit on the main thread tells nothing, so the
    // count stays at one.
    prefs.edit().putLong(COUNT, 4).commit();
    assertEquals(1, mTold.size());
  }

  @Test
  public void anEditorKeepsTheLastChangeToAKey() {
    FbSharedPreferences prefs = prefs();
    prefs.edit().putString(NAME, "Ann").commit();

    // Put and then remove in one editor leaves NAME absent after the commit.
    prefs.edit().putString(NAME, "Bob").remove(NAME).putString(OTHER, "x").commit();
    assertFalse(prefs.contains(NAME));

    // Remove and then put leaves "y". The editor therefore keeps the last change to each key,
    // rather than applying all removals before all puts.
    prefs.edit().remove(OTHER).putString(OTHER, "y").commit();
    assertEquals("y", prefs.getString(OTHER, null));
  }
}

/*
 * Drives the experiment settings screen against the app's injector, with one registered
 * experiment, "feed_color". setUp writes its server record to the database and loads it into the
 * memory cache. The tests log a user in and open the screen through its resolved intent. They pick
 * groups the way the list dialog does, then idle the main looper until the user override appears
 * in the cache or leaves it. They check the listed groups and titles, and that a choice overrides
 * the server's group for clients while the server record stays. They also check the confirmation
 * dialog, clearing with "<Unset>", and that a non-employee is turned away.
 */
package com.facebook.abtest.qe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;

import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.db.DataSource;
import com.facebook.abtest.qe.db.WriteExperimentsHandler;
import com.facebook.abtest.qe.framework.QuickExperimentController;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResult;
import com.facebook.abtest.qe.registry.QuickExperimentSpecification;
import com.facebook.abtest.qe.settings.QuickExperimentSettingsActivity;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.inject.FbInjector;
import com.facebook.user.model.Name;
import com.facebook.user.model.User;
import com.facebook.user.model.UserBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

// The app's classes take Guava 12 under the package the build moves it to.
import guava12.collect.ImmutableMap;

@RunWith(RobolectricTestRunner.class)
public class QuickExperimentSettingsActivityTest {
  /**
   * Also the key of the experiment's ListPreference on the screen.
   */
  private static final String EXPERIMENT = "feed_color";

  private FbInjector mInjector;
  private QuickExperimentMemoryCache mCache;

  @Before
  public void setUp() {
    // A TTL of Long.MAX_VALUE keeps the experiment from expiring, and the empty set disables it
    // for no product.
    mInjector = QuickExperimentTestApp.register(
        new QuickExperimentSpecification(EXPERIMENT, Long.MAX_VALUE, null, Set.of()));
    mCache = mInjector.getInstance(QuickExperimentMemoryCache.class);
    // The server's answer of a full sync, written as the sync writes it.
    SyncQuickExperimentMetaInfoResult metaInfo = new SyncQuickExperimentMetaInfoResult.Builder()
        .setExperimentName(EXPERIMENT)
        .setGroups(Arrays.asList("control", "red_feed"))
        .setGroupConfigs(ImmutableMap.<String, Map<String, String>>of(
            "control", ImmutableMap.of("color", "blue"),
            "red_feed", ImmutableMap.of("color", "red")))
        .setDefaultGroup("control")
        .build();
    // The record is stored as FROM_SERVER in group "control", so the user's later choice is kept
    // apart under FROM_USER, and the server record can still be read back.
    mInjector.getInstance(WriteExperimentsHandler.class).writeExperimentInfo(
        new QuickExperimentInfo.Builder()
            .setName(EXPERIMENT)
            .setHash("h1")
            .setGroup("control")
            .setIsInExperiment(true)
            .setCustomData(ImmutableMap.of("color", "blue"))
            .setMetaInfo(metaInfo)
            .build(),
        DataSource.FROM_SERVER);
    // Initializing the cache after the write lets it load the record that was just stored.
    mCache.getInitializer().init();
  }

  /** The screen, by the intent of the row that QuickExperimentPreferences adds. */
  private static ActivityController<QuickExperimentSettingsActivity> open() {
    Application application = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(application, QuickExperimentSettingsActivity.class);
    // Resolving the intent first makes a missing manifest entry fail here, not later when the
    // activity is built.
    assertEquals(QuickExperimentSettingsActivity.class.getName(),
        application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    return Robolectric.buildActivity(QuickExperimentSettingsActivity.class, intent);
  }

  private void logIn(boolean employee) {
    // The employee flag is what decides whether the screen stays open, as the second test shows.
    mInjector.getInstance(LoggedInUserSessionManager.class).saveLoggedInUser(new UserBuilder()
        .setType(User.Type.FACEBOOK)
        .setId("42")
        .setName(new Name("Ann", "Lee", null))
        .setIsEmployee(employee)
        .build());
  }

  /**
   * Polls for up to ten seconds, idling the main looper every 10 ms so posted work runs. The final
   * assert fails the test if the condition never holds.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** What the list's dialog does with the group the user taps. */
  private static void choose(ListPreference groups, String group) {
    // The listener can refuse a value; only when it returns true is the group stored, as a tap in
    // the dialog would do. A list without a listener throws here.
    if (groups.getOnPreferenceChangeListener().onPreferenceChange(groups, group)) {
      groups.setValue(group);
    }
  }

  private static List<CharSequence> entryValues(ListPreference pref) {
    return Arrays.asList(pref.getEntryValues());
  }

  @Test
  public void theScreenListsTheExperimentAndAChosenGroupIsTheUsersOverride() throws Exception {
    logIn(true);
    QuickExperimentSettingsActivity activity = open().setup().get();
    ListPreference groups = (ListPreference) activity.findPreference(EXPERIMENT);
    // "<Unset>" comes first, then the groups in the meta info's order.
    assertEquals(List.of("<Unset>", "control", "red_feed"), entryValues(groups));
    // The category at index 1 takes its title from the experiment name ("feed_color" becomes "Feed
    // Color"), and its second row shows the current group as "Control".
    PreferenceCategory category = (PreferenceCategory) activity.getPreferenceScreen()
        .getPreference(1);
    assertEquals("Feed Color", category.getTitle());
    assertEquals("Control", category.getPreference(1).getTitle());

    choose(groups, "red_feed");
    // The override is written off the calling thread, so the test waits for the FROM_USER record
    // before reading.
    waitFor(() -> mCache.getExperimentInfo(EXPERIMENT, DataSource.FROM_USER) != null);

    // The controller returns the user's group, with custom data taken from that group's config in
    // the meta info ("red"), while the server record keeps "control".
    QuickExperimentInfo applied =
        mInjector.getInstance(QuickExperimentController.class).getExperimentInfo(EXPERIMENT);
    assertEquals("red_feed", applied.getGroup());
    assertEquals("red", applied.getCustomData().get("color"));
    assertEquals("control", mCache.getExperimentInfo(EXPERIMENT, DataSource.FROM_SERVER).getGroup());
    // After a group is chosen, a confirmation dialog titled "Are you sure?" appears.
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals("Are you sure?",
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle());
  }

  @Test
  public void aSecondVisitOffersEachGroupOnceUnsetDropsTheOverrideAndOnlyEmployeesGetIn()
      throws Exception {
    logIn(true);
    // The first visit is thrown away; the second must still list each group once, so entries must
    // not pile up across visits.
    open().setup();
    ListPreference groups = (ListPreference) open().setup().get().findPreference(EXPERIMENT);
    assertEquals(List.of("<Unset>", "control", "red_feed"), entryValues(groups));
    choose(groups, "red_feed");
    waitFor(() -> mCache.getExperimentInfo(EXPERIMENT, DataSource.FROM_USER) != null);

    groups = (ListPreference) open().setup().get().findPreference(EXPERIMENT);
    // On a new visit, the list starts at the stored override.
    assertEquals("red_feed", groups.getValue());
    // Choosing "<Unset>" removes the user record, and the controller falls back to the server's
    // group.
    choose(groups, "<Unset>");
    waitFor(() -> mCache.getExperimentInfo(EXPERIMENT, DataSource.FROM_USER) == null);
    assertEquals("control", mInjector.getInstance(QuickExperimentController.class)
        .getExperimentInfo(EXPERIMENT).getGroup());

    logIn(false);
    // For a non-employee, the activity is already finishing by the end of create.
    assertTrue(open().create().get().isFinishing());
  }
}

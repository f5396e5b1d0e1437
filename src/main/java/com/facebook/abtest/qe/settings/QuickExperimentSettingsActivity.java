/*
 * Shows employees a settings screen for the quick experiments held in the memory cache, where they
 * can set a client-side expiration override and override each experiment's group. onActivityCreate
 * gets its dependencies from the injector and closes the activity unless the user is an employee;
 * otherwise setupExperiments builds one category for each experiment that has server data. Each
 * category shows the server-assigned group and, when group metadata exists, a list of groups with
 * an unset choice. A pick is handed to QuickExperimentUserOverride, which writes in the
 * background; its completion callback is moved to the UI thread to show a dialog that offers to
 * kill the app. Names are displayed through prettifyServerString.
 */
package com.facebook.abtest.qe.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.facebook.abtest.qe.QuickExperimentExpirationStrategy;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.db.DataSource;
import com.facebook.apprestarter.AppRestarter;
import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.base.activity.FbPreferenceActivity;
import com.facebook.common.util.TriState;
import com.facebook.inject.FbInjector;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Provider;

public class QuickExperimentSettingsActivity extends FbPreferenceActivity {

  /**
   * Shown as the first group choice and used as the selected value when no user override exists;
   * choosing it clears the override instead of writing one.
   */
  private static final String UNSET = "<Unset>";

  private Provider<TriState> mIsMeUserAnEmployeeProvider;
  private QuickExperimentMemoryCache mQuickExperimentMemoryCache;
  private QuickExperimentExpirationStrategy mExpirationStrategy;
  private QuickExperimentUserOverride mQuickExperimentUserOverride;
  /**
   * Matched by index to the titles built in setupExperiments, so both arrays must keep the same
   * length and order.
   */
  private final String[] mExpirationPeriods = {"-1", "0", "5000", "300000"};

  @Override
  public void onActivityCreate(Bundle savedInstanceState) {
    super.onActivityCreate(savedInstanceState);
    // Dependencies are fetched before the employee check because isEmployee reads the provider
    // assigned here.
    FbInjector injector = getInjector();
    mQuickExperimentMemoryCache = injector.getInstance(QuickExperimentMemoryCache.class);
    mIsMeUserAnEmployeeProvider = injector.getProvider(TriState.class, IsMeUserAnEmployee.class);
    mExpirationStrategy = injector.getInstance(QuickExperimentExpirationStrategy.class);
    mQuickExperimentUserOverride =
        injector.getInstance(QuickExperimentUserOverride.class);

    // Any TriState other than YES, an unknown state included, closes the screen without building
    // any preferences.
    if (!isEmployee()) {
      finish();
    } else {
      setupExperiments();
    }
  }

  private void setupExperiments() {
    final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
    final Set<String> experiments = mQuickExperimentMemoryCache.getExperiments();

    // This category is always added first, so a root holding exactly one preference later means no
    // experiment category was added.
    PreferenceCategory expire = new PreferenceCategory(this);
    expire.setTitle(prettifyServerString("Client Side Expiration of Experiments"));
    root.addPreference(expire);

    final ListPreference expirePref =  new ListPreference(this);
    expirePref.setTitle("Default - 3 Weeks");
    expirePref.setSummary("Client Override Expiration Period");
    final String[] expirePrefTitles = new String[]{"Default", "Now", "5 seconds", "5 minutes"};
    expirePref.setEntries(expirePrefTitles);
    expirePref.setEntryValues(mExpirationPeriods);
    expirePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newTTLPref) {
        // The value is one of the mExpirationPeriods strings, so picking "5 seconds" parses to
        // 5000; returning true lets the list keep the choice.
        final long newTTL = Long.parseLong((String) newTTLPref);
        mExpirationStrategy.setExperimentTTLOverride(newTTL);
        return true;
      }
    });
    expire.addPreference(expirePref);

    for (String experiment : experiments) {
      QuickExperimentInfo userInfo = mQuickExperimentMemoryCache.getExperimentInfo(
          experiment,
          DataSource.FROM_USER);
      QuickExperimentInfo serverInfo = mQuickExperimentMemoryCache.getExperimentInfo(
          experiment,
          DataSource.FROM_SERVER);
      // Experiments that have only user data get no category, so nothing for them is shown here.
      if (serverInfo != null) { // allow handling when user experiment data, but no server data.
        PreferenceCategory p = new PreferenceCategory(this);
        p.setTitle(prettifyServerString(serverInfo.getName()));
        root.addPreference(p);

        // Without meta info there is no group list, so only the server-assigned group row below is
        // added.
        if (serverInfo.getMetaInfo() != null) {
          final ListPreference pref =  new ListPreference(this);
          pref.setSummary("Client Overwrite Group");

          // The entries hold raw group names and the titles hold their prettified forms at the
          // same indexes; with groups control and test_a, the entries are <Unset>, control, test_a
          // and the titles are <Unset>, Control, Test A.
          List<String> entryList = Lists.newArrayList(serverInfo.getMetaInfo().getGroups());
          entryList.add(0, UNSET);
          String[] entries = entryList.toArray(new String[entryList.size()]);
          String[] titles = Collections2
              .transform(
                  ImmutableList.copyOf(entryList.toArray(new String[0])),
                  new Function<String, String>() {
                    @Override
                    public String apply(@Nullable String input) {
                      return prettifyServerString(input);
                    }
                  }
              ).toArray(new String[entryList.size()]);

          pref.setEntries(titles);
          pref.setEntryValues(entries);
          // The list starts on the user's stored group when an override exists, otherwise on
          // UNSET.
          final String selectedGroup = userInfo == null ? UNSET : userInfo.getGroup();
          pref.setValue(selectedGroup);
          pref.setDefaultValue(selectedGroup);
          pref.setTitle(prettifyServerString(selectedGroup));
          // Keying the preference by experiment name lets the listener find the experiment to
          // change through pref.getKey().
          pref.setKey(experiment);
          pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
              // UNSET deletes the user override, and any other value writes an override built from
              // the server data for that group; either way the title follows the new choice, and
              // returning true stores it.
              if (UNSET.equals((String) newValue)) {
                clearUserOverride(pref.getKey());
              } else {
                updateUserOverride(pref.getKey(), (String) newValue);
              }
              pref.setTitle(prettifyServerString((String) newValue));
              return true;
          }
          });
          p.addPreference(pref);
        }
        Preference defaultPref = new Preference(this);
        defaultPref.setTitle(prettifyServerString(serverInfo.getGroup()));
        defaultPref.setSummary("Server Assigned Group");
        defaultPref.setKey(serverInfo.getName());
        p.addPreference(defaultPref);
      }
    }

    // A count of one means only the expiration category is present, because no experiment had
    // server data.
    if (root.getPreferenceCount() == 1) {
      Preference emptyPref = new Preference(this);
      emptyPref.setTitle("No experiment data has been downloaded yet.");
      root.addPreference(emptyPref);
    }
    setPreferenceScreen(root);
  }

  /**
   * The completion callback runs on the override class's background executor, so it posts to the
   * UI thread before the dialog is built.
   */
  private void clearUserOverride(String experimentName) {
    mQuickExperimentUserOverride.clearUserOverride(
        experimentName,
        new Runnable() {
          @Override
          public void run() {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                askIfUserWantsToCrashApp();
              }
            });
          }
        });
  }

  /**
   * Like clearUserOverride, this hops to the UI thread because the callback arrives on the
   * background executor.
   */
  private void updateUserOverride(
      String experimentName,
      String newGroup) {
    mQuickExperimentUserOverride.updateUserOverride(
        experimentName,
        newGroup,
        new Runnable() {
          @Override
          public void run() {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                askIfUserWantsToCrashApp();
              }
            });
          }
        });
  }

  private boolean isEmployee() {
    return mIsMeUserAnEmployeeProvider.get() == TriState.YES;
  }

  /**
   * The positive button kills the app through AppRestarter after the override is written; the
   * negative button only cancels the dialog.
   */
  private void askIfUserWantsToCrashApp() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    String message = "This will save your changes and force the app to close. After you log back " +
        "in, the changes should be visible.";
    builder.setTitle("Are you sure?")
        .setMessage(message)
        .setPositiveButton("YOLO", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int i) {
            getInjector().getInstance(AppRestarter.class).kill();
          }
        })
        .setNegativeButton("No Way", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
    builder.show();
  }

  /**
   * Splits on underscores, drops empty pieces, upper-cases the first character of each piece and
   * joins the pieces with spaces, so my__test_x becomes My Test X. Dropping empty pieces keeps
   * charAt(0) from failing, an empty input returns an empty string, and null fails checkNotNull.
   */
  @VisibleForTesting
  String prettifyServerString(String serverExperimentName) {
    Preconditions.checkNotNull(serverExperimentName);
    Iterable<String> words = Splitter.on("_").omitEmptyStrings().split(serverExperimentName);
    List<String> newWords = new ArrayList<String>();
    for (String word : words) {
      StringBuilder nextWord = new StringBuilder(word.length());
      nextWord.append(Character.toUpperCase(word.charAt(0)));
      if (word.length() > 1) {
        nextWord.append(word.substring(1));
      }
      newWords.add(nextWord.toString());
    }
    return Joiner.on(" ").join(newWords);
  }
}

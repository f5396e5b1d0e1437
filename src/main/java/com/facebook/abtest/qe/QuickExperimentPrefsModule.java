/*
 * Contributes the quick-experiment settings entries by binding a ForQuickExperiment preferences
 * source whose list holds one QuickExperimentPreferences built for the caller's context.
 */
package com.facebook.abtest.qe;

import android.content.Context;
import android.preference.Preference;

import com.facebook.abtest.qe.annotations.ForQuickExperiment;
import com.facebook.abtest.qe.annotations.IsFullExperimentSyncEnabled;
import com.facebook.abtest.qe.preferences.QuickExperimentPreferences;
import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.provider.IProvidePreferences;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class QuickExperimentPrefsModule extends AbstractModule {

  @Override
  protected void configure() {
    // Configuration fails unless another module, such as QuickExperimentClientModule, has already
    // bound the IsFullExperimentSyncEnabled flag that the preference is handed.
    assertBindingInstalled(Boolean.class, IsFullExperimentSyncEnabled.class);
    bind(IProvidePreferences.class)
        .annotatedWith(ForQuickExperiment.class)
        .toProvider(new QuickExperimentPreferencesProvider());
  }

  private static class QuickExperimentPreferencesProvider extends AbstractProvider<IProvidePreferences> {
    @Override
    public IProvidePreferences get() {
      return new IProvidePreferences() {
        @Override
        public List<Preference> getPreferenceList(Context context) {
          // Providers are passed rather than values, so the preference reads employee status and
          // the sync flag through them, and each call builds a fresh list.
          return ImmutableList.<Preference>of(
              new QuickExperimentPreferences(
                  context,
                  getProvider(TriState.class, IsMeUserAnEmployee.class),
                  getProvider(Boolean.class, IsFullExperimentSyncEnabled.class)));
        }
      };
    }
  }
}

package com.facebook.abtest.qe.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.facebook.abtest.qe.settings.QuickExperimentSettingsActivity;
import com.facebook.common.util.TriState;

import javax.inject.Provider;

/**
 * The quick experiments category of a settings screen: for employees, a row that opens
 * QuickExperimentSettingsActivity and tells whether a sync fetches every group. Both flags are
 * read when the category is attached.
 */
public class QuickExperimentPreferences extends PreferenceCategory {
  private final Provider<TriState> mIsMeUserAnEmployeeProvider;
  private final Provider<Boolean> mIsFullExperimentSyncEnabledProvider;

  public QuickExperimentPreferences(
      Context context,
      Provider<TriState> isMeUserAnEmployeeProvider,
      Provider<Boolean> isFullExperimentSyncEnabledProvider) {
    super(context);
    mIsMeUserAnEmployeeProvider = isMeUserAnEmployeeProvider;
    mIsFullExperimentSyncEnabledProvider = isFullExperimentSyncEnabledProvider;
  }

  /**
   * Rows are added once this category is attached, as a PreferenceGroup needs its
   * PreferenceManager first.
   */
  @Override
  protected void onAttachedToHierarchy(PreferenceManager manager) {
    super.onAttachedToHierarchy(manager);
    setTitle("Quick Experiments");
    if (mIsMeUserAnEmployeeProvider.get() == TriState.YES) {
      Preference settings = new Preference(getContext());
      settings.setTitle("Quick Experiment Settings");
      settings.setSummary(mIsFullExperimentSyncEnabledProvider.get()
          ? "Every group of each experiment is synced"
          : "Only your groups are synced");
      settings.setIntent(new Intent(getContext(), QuickExperimentSettingsActivity.class));
      addPreference(settings);
    }
  }
}

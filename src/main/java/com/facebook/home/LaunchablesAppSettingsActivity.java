/*
 * Shows a settings screen whose only entry is the launchables preference group, added in code to a
 * new root screen instead of loaded from XML.
 */
package com.facebook.home;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.facebook.base.activity.FbPreferenceActivity;
import com.facebook.dash.launchables.preferences.LaunchablesPreferences;

public class LaunchablesAppSettingsActivity extends FbPreferenceActivity {
  @Override
  protected void onActivityCreate(Bundle savedInstanceState) {
    super.onActivityCreate(savedInstanceState);

    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
    root.addPreference(new LaunchablesPreferences(this));
    setPreferenceScreen(root);
  }
}

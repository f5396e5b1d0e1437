package com.facebook.prefs.provider;

import android.content.Context;
import android.preference.Preference;

import java.util.List;

/**
 * Supplies the preferences that a part of the app shows on a settings screen.
 */
public interface IProvidePreferences {
  List<Preference> getPreferenceList(Context context);
}

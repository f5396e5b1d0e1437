package com.facebook.widget.prefs;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;

/**
 * A checkbox row whose value is kept in the app's FbSharedPreferences under a PrefKey, where the
 * rest of the app reads it, rather than in the framework's default preferences file.
 */
public class OrcaCheckBoxPreference extends CheckBoxPreference {
  private final FbSharedPreferences mFbSharedPreferences;
  private PrefKey mPrefKey;

  public OrcaCheckBoxPreference(Context context) {
    super(context);
    mFbSharedPreferences = FbInjector.get(context).getInstance(FbSharedPreferences.class);
  }

  public void setKey(PrefKey key) {
    mPrefKey = key;
    setKey(key.toString());
  }

  /**
   * The framework asks its own file whether a value is stored; the value is in FbSharedPreferences,
   * so it is read from there, with the default where none is stored.
   */
  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    setChecked(getPersistedBoolean(defaultValue == null ? isChecked() : (Boolean) defaultValue));
  }

  @Override
  protected boolean getPersistedBoolean(boolean defaultReturnValue) {
    if (mPrefKey == null || !isPersistent()) {
      return defaultReturnValue;
    }
    return mFbSharedPreferences.getBoolean(mPrefKey, defaultReturnValue);
  }

  @Override
  protected boolean persistBoolean(boolean value) {
    if (mPrefKey == null || !isPersistent()) {
      return false;
    }
    mFbSharedPreferences.edit().putBoolean(mPrefKey, value).commit();
    return true;
  }
}

package com.facebook.base.activity;

import android.support.v4.app.FragmentManager;

/**
 * What an activity that hosts support-library fragments offers them.
 */
public interface FragmentEnabledActivity {
  FragmentManager getSupportFragmentManager();

  void supportInvalidateOptionsMenu();
}

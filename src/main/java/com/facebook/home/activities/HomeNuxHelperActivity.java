package com.facebook.home.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Helper activity that finishes immediately on creation.
 */
public class HomeNuxHelperActivity extends Activity {
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Never shows UI. HomeIntentTakeoverHelper enables it only briefly, as an extra HOME match.
    finish();
  }
}

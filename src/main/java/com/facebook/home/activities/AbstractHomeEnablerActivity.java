package com.facebook.home.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.facebook.home.intent.ComponentNameHelper;

/**
 * Sets the enabled/disabled state of the home component from the intent extra, then finishes.
 */
public abstract class AbstractHomeEnablerActivity extends Activity {
  private ComponentNameHelper mComponentNameHelper;
  public static final String ENABLE_HOME_EXTRA_KEY = "enable_home";

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mComponentNameHelper = new ComponentNameHelper(getPackageManager(), getHomeComponent(this));
    // A missing extra defaults to true, so starting this activity without the extra enables the
    // home component.
    boolean enableHome = this.getIntent().getBooleanExtra(ENABLE_HOME_EXTRA_KEY, true);
    mComponentNameHelper.setComponentEnabled(enableHome);

    // Always reports RESULT_OK, so the caller cannot tell whether the setting changed.
    setResult(Activity.RESULT_OK);
    finish();
  }

  /*
   * @return {@link ComponentName} so the derived activities can choose which
   * component to get.
   */
  protected abstract ComponentName getHomeComponent(final Context c);
}

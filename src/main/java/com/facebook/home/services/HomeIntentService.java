package com.facebook.home.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Records whether this app owns the HOME intent, as MainAppRedirectActivity reports it.
 */
public class HomeIntentService extends IntentService {
  public static final String ACTION_SET_HOME_INTENT_OWNERSHIP_PREF = "set_home_intent_ownership_pref";
  public static final String EXTRA_IS_OWNER_OF_HOME_INTENT = "is_owner_of_home_intent";
  public static final String PREFS_NAME = "home_intent";

  public HomeIntentService() {
    super("HomeIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null && ACTION_SET_HOME_INTENT_OWNERSHIP_PREF.equals(intent.getAction()) &&
        intent.hasExtra(EXTRA_IS_OWNER_OF_HOME_INTENT)) {
      getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
          .putBoolean(
              EXTRA_IS_OWNER_OF_HOME_INTENT,
              intent.getBooleanExtra(EXTRA_IS_OWNER_OF_HOME_INTENT, false))
          .commit();
    }
  }
}

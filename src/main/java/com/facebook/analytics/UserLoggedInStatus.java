package com.facebook.analytics;

import com.facebook.auth.datastore.LoggedInUserAuthDataStore;
import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractProvider;

/**
 * Whether a user is logged in now, asked anew on each get().
 */
public class UserLoggedInStatus extends AbstractProvider<TriState> {
  @Override
  public TriState get() {
    return TriState.valueOf(getInstance(LoggedInUserAuthDataStore.class).isLoggedIn());
  }
}

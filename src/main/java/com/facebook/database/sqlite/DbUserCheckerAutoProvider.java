/*
 * Hands DbUserChecker a provider of the logged-in user id rather than a value, so each storeUserId
 * call reads the current id.
 */
package com.facebook.database.sqlite;

import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.inject.AbstractProvider;

public final class DbUserCheckerAutoProvider extends AbstractProvider<DbUserChecker> {
  @Override
  public DbUserChecker get() {
    return new DbUserChecker(getProvider(String.class, LoggedInUserId.class));
  }
}

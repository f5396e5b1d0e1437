/*
 * Returns a one-element immutable set, so every call gives the same gatekeeper name; the
 * constructor takes nothing and the class holds no state.
 */
package com.facebook.database.sqlite;

import com.facebook.gk.GatekeeperSetProvider;
import com.google.common.collect.ImmutableSet;

import javax.inject.Inject;

/**
 * Provides the gatekeeper of the database user check.
 */
public class DbUserCheckGatekeeperSetProvider implements GatekeeperSetProvider {
  @Inject
  public DbUserCheckGatekeeperSetProvider() {}

  @Override
  public ImmutableSet<String> getGatekeeperSet() {
    return ImmutableSet.of("android_db_user_check");
  }
}

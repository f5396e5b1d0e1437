/*
 * Builds a new, stateless DbUserCheckGatekeeperSetProvider on each call; it needs nothing from the
 * injector.
 */
package com.facebook.database.sqlite;

import com.facebook.inject.AbstractProvider;

public final class DbUserCheckGatekeeperSetProviderAutoProvider
    extends AbstractProvider<DbUserCheckGatekeeperSetProvider> {
  @Override
  public DbUserCheckGatekeeperSetProvider get() {
    return new DbUserCheckGatekeeperSetProvider();
  }
}

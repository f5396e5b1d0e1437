/*
 * Wires the database user check into injection: a DbUserCheckGatekeeperSetProvider joined to the
 * gatekeeper-set multibinding, a TriState for IsDbUserCheckEnabled read from the
 * android_db_user_check gatekeeper, and one shared singleton DbUserChecker.
 */
package com.facebook.database.sqlite;

import com.facebook.common.util.TriState;
import com.facebook.gk.GatekeeperProvider;
import com.facebook.gk.GatekeeperSetProvider;
import com.facebook.inject.AbstractLibraryModule;

public class SqliteModule extends AbstractLibraryModule {

  @Override
  protected void configure() {
    bind(DbUserCheckGatekeeperSetProvider.class)
      .toProvider(new DbUserCheckGatekeeperSetProviderAutoProvider());

    bindMulti(GatekeeperSetProvider.class).add(DbUserCheckGatekeeperSetProvider.class);
    bind(TriState.class)
      .annotatedWith(IsDbUserCheckEnabled.class)
      .toProvider(new GatekeeperProvider("android_db_user_check"));

    bind(DbUserChecker.class).toProvider(new DbUserCheckerAutoProvider()).asSingleton();
  }
}

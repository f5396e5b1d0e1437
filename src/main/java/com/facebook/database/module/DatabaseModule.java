package com.facebook.database.module;

import com.facebook.common.process.ProcessModule;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.database.process.DatabaseProcessRegistryAutoProvider;
import com.facebook.database.sqlite.SqliteModule;
import com.facebook.inject.AbstractLibraryModule;

/**
 * What every database supplier of the app needs: the registry of the process that owns the
 * databases, and the user check of SqliteModule.
 */
public class DatabaseModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(ProcessModule.class);
    require(SqliteModule.class);

    bind(DatabaseProcessRegistry.class)
        .toProvider(new DatabaseProcessRegistryAutoProvider())
        .asSingleton();
  }
}

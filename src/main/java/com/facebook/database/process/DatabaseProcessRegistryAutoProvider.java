/*
 * Builds a new DatabaseProcessRegistry from the injector's Context and current ProcessName on each
 * call; DatabaseModule's singleton binding keeps only one.
 */
package com.facebook.database.process;

import android.content.Context;

import com.facebook.common.process.ProcessName;
import com.facebook.inject.AbstractProvider;

public final class DatabaseProcessRegistryAutoProvider
    extends AbstractProvider<DatabaseProcessRegistry> {
  @Override
  public DatabaseProcessRegistry get() {
    return new DatabaseProcessRegistry(
        getInstance(Context.class),
        getInstance(ProcessName.class));
  }
}

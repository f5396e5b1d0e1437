/*
 * Builds the database supplier for the injector from the bound Context, AndroidThreadUtil,
 * DatabaseProcessRegistry, schema part and DbUserChecker, passed in the order the constructor
 * takes them.
 */
package com.facebook.abtest.qe.db;

import android.content.Context;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.database.sqlite.DbUserChecker;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentDbSupplierAutoProvider
    extends AbstractProvider<QuickExperimentDbSupplier> {
  @Override
  public QuickExperimentDbSupplier get() {
    return new QuickExperimentDbSupplier(
        getInstance(Context.class),
        getInstance(AndroidThreadUtil.class),
        getInstance(DatabaseProcessRegistry.class),
        getInstance(QuickExperimentDbSchemaPart.class),
        getInstance(DbUserChecker.class));
  }
}

/*
 * Builds the AnalyticsDatabaseSupplier for the injector from the bound Context, AndroidThreadUtil,
 * DatabaseProcessRegistry and DbUserChecker, in the order the constructor takes them; get()
 * returns a new supplier on each call.
 */
package com.facebook.analytics.db;

import android.content.Context;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.database.process.DatabaseProcessRegistry;
import com.facebook.database.sqlite.DbUserChecker;
import com.facebook.inject.AbstractProvider;

public final class AnalyticsDatabaseSupplierAutoProvider
    extends AbstractProvider<AnalyticsDatabaseSupplier> {
  @Override
  public AnalyticsDatabaseSupplier get() {
    return new AnalyticsDatabaseSupplier(
        getInstance(Context.class),
        getInstance(AndroidThreadUtil.class),
        getInstance(DatabaseProcessRegistry.class),
        getInstance(DbUserChecker.class));
  }
}

/*
 * Supplies a new RecentUIDsUtil bound to the injector's FbSharedPreferences, where the
 * comma-separated recent user hashes are kept.
 */
package com.facebook.abtest.qe.log;

import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class RecentUIDsUtilAutoProvider extends AbstractProvider<RecentUIDsUtil> {
  @Override
  public RecentUIDsUtil get() {
    return new RecentUIDsUtil(getInstance(FbSharedPreferences.class));
  }
}

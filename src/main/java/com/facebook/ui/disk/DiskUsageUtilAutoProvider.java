/*
 * Builds a new DiskUsageUtil on each get, handing it the injector's StatFsHelper.
 */
package com.facebook.ui.disk;

import com.facebook.common.file.StatFsHelper;
import com.facebook.inject.AbstractProvider;

public final class DiskUsageUtilAutoProvider extends AbstractProvider<DiskUsageUtil> {
  @Override
  public DiskUsageUtil get() {
    return new DiskUsageUtil(getInstance(StatFsHelper.class));
  }
}

/*
 * Builds LaunchUtil for the injector from the injected Context and SecureContextHelper, passed in
 * the constructor's parameter order.
 */
package com.facebook.dash.common.util;

import android.content.Context;

import com.facebook.content.SecureContextHelper;
import com.facebook.inject.AbstractProvider;

public final class LaunchUtilAutoProvider extends AbstractProvider<LaunchUtil> {
  @Override
  public LaunchUtil get() {
    return new LaunchUtil(
      getInstance(Context.class),
      getInstance(SecureContextHelper.class));
  }
}
